/*
 * Gson deserializer that rebuilds a list of Elemento objects from a JSON array, choosing each
 * entry's class from the string in its "tipo" field and throwing on a name it does not know.
 */
package com.tordafen.pictext;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

///////////////////////////////// DESERIALIZADOR
public class CustomDeserializerElementos implements JsonDeserializer<ArrayList<Elemento>> {

    /**
     * Known tipo names; lookups are exact and case-sensitive.
     */
    private static Map<String, Class> map = new TreeMap<String, Class>();

    static {
        map.put("Elemento", Elemento.class);
        map.put("Texto", Texto.class);
        map.put("Imagem", Imagem.class);
    }
    @Override
    public ArrayList<Elemento> deserialize(final JsonElement json, final Type typeOfT,
                                      final JsonDeserializationContext context) throws JsonParseException {
        final ArrayList<Elemento> retorno = new ArrayList<Elemento>();

        // Each entry must be a JSON object; without a tipo field, get returns null and the next
        // call throws.
        for (final JsonElement e : json.getAsJsonArray()) {
            final String name = e.getAsJsonObject().get("tipo").getAsString();

            final Class k = map.get(name);
            if (k == null) {
                throw new RuntimeException("Unknow class: " + name);
            }
            // Deserializing with the concrete class reads the subclass's own fields, not only
            // those of Elemento.
            retorno.add((Elemento) context.deserialize(e, k));
        }

        return retorno;
    }

}
