/*
 * Gson serializer that writes a list of Elemento objects as a JSON array, each under the class
 * named by its tipo field so that subclass fields are included.
 */
package com.tordafen.pictext;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class CustomSerializerElementos implements JsonSerializer<ArrayList<Elemento>> {

    private static Map<String, Class> map = new TreeMap<String, Class>();

    static {
        map.put("Elemento", Elemento.class);
        map.put("Texto", Texto.class);
        map.put("Imagem", Imagem.class);
    }

    @Override
    public JsonElement serialize(final ArrayList<Elemento> src, final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        if (src == null) return null;

        final JsonArray json = new JsonArray();

        for (final Elemento elemento : src) {
            // tipo must match a key exactly; a null tipo makes the TreeMap lookup throw
            // NullPointerException.
            final Class k = map.get(elemento.tipo);
            if (k == null) {
                throw new RuntimeException("Unknow class: " + elemento.tipo);
            }
            json.add(context.serialize(elemento, k));
        }

        return json;
    }

}
