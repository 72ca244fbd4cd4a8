/*
 * Builds the static catalog of crop aspects used by the crop screen: fixed ratios, an original
 * option and three shapes. Each construction appends fifteen Aspecto entries to listaAspectos,
 * each tagged with the set of crop types it is offered for. getAspecto finds an entry by its shape
 * enum. The list must be filled before any lookup or crop screen reads it, and Utilidades must
 * already be set up for the shape names.
 */
package com.tordafen.pictext;

import com.mp3apps.pictext.R;

import java.util.ArrayList;
import java.util.EnumSet;

public class Aspectos {

    /**
     * Static and only ever appended to; constructing Aspectos again adds a second set of fifteen,
     * and getAspecto keeps returning the first match.
     */
    public static ArrayList<Aspecto> listaAspectos = new ArrayList<>();

    public Aspectos() {

        EnumSet tiposConj = EnumSet.allOf(TipoCrop.class);

        EnumSet addImage = EnumSet.of(TipoCrop.ADD_IMAGE);

        // Entries built from one of these local sets share that same EnumSet instance, and
        // getTipoCrop returns it unchanged, so a change to it would affect every entry that shares
        // it.
        EnumSet backgroundTextureAddImage = EnumSet.of(TipoCrop.BACKGROUND_IMAGE, TipoCrop.BACKGROUND_TEXTURE_COLOR, TipoCrop.ADD_IMAGE);

        EnumSet original = EnumSet.of(TipoCrop.BACKGROUND_IMAGE, TipoCrop.ADD_IMAGE);

        listaAspectos.add(new Aspecto(FormaAspecto.ORIGINAL, original, TipoAspecto.ORIGINAL, "ORIGINAL", 0.0f, 0.0f, true, R.drawable.ic_aspecto_original, 0, true, "", ""));

        listaAspectos.add(new Aspecto(FormaAspecto.QUADRADO, backgroundTextureAddImage, TipoAspecto.RECT, "1:1", 1.0f, 1.0f, true, R.drawable.ic_aspecto_1_1, 0, true, "", ""));

        listaAspectos.add(new Aspecto(FormaAspecto.RECT_16_9, backgroundTextureAddImage, TipoAspecto.RECT, "16:9", 16.0f, 9.0f, true, R.drawable.ic_aspecto_16_9, 0, true, "", ""));
        // Only this entry uses the full set, so it is the one aspect offered for STORIES. By the
        // same sets, BACKGROUND_IMAGE gets twelve entries (ORIGINAL plus the eleven ratios),
        // BACKGROUND_TEXTURE_COLOR gets the eleven ratios, and ADD_IMAGE gets all fifteen.
        listaAspectos.add(new Aspecto(FormaAspecto.RECT_9_16, tiposConj, TipoAspecto.RECT, "9:16", 9.0f, 16.0f, true, R.drawable.ic_aspecto_9_16, 0, true, "", ""));

        listaAspectos.add(new Aspecto(FormaAspecto.RECT_4_3, backgroundTextureAddImage, TipoAspecto.RECT, "4:3", 4.0f, 3.0f, true, R.drawable.ic_aspecto_4_3, 0, true, "", ""));
        listaAspectos.add(new Aspecto(FormaAspecto.RECT_3_4, backgroundTextureAddImage, TipoAspecto.RECT, "3:4", 3.0f, 4.0f, true, R.drawable.ic_aspecto_3_4, 0, true, "", ""));

        listaAspectos.add(new Aspecto(FormaAspecto.RECT_3_2, backgroundTextureAddImage, TipoAspecto.RECT, "3:2", 3.0f, 2.0f, true, R.drawable.ic_aspecto_3_2, 0, true, "", ""));
        listaAspectos.add(new Aspecto(FormaAspecto.RECT_3_1, backgroundTextureAddImage, TipoAspecto.RECT, "3:1", 3.0f, 1.0f, true, R.drawable.ic_aspecto_3_1, 0, true, "", ""));
        listaAspectos.add(new Aspecto(FormaAspecto.RECT_2_1, backgroundTextureAddImage, TipoAspecto.RECT, "2:1", 2.0f, 1.0f, true, R.drawable.ic_aspecto_2_1, 0, true, "", ""));

        listaAspectos.add(new Aspecto(FormaAspecto.RECT_4_5, backgroundTextureAddImage, TipoAspecto.RECT, "4:5", 4.0f, 5.0f, true, R.drawable.ic_aspecto_4_5, 0, true, "", ""));
        listaAspectos.add(new Aspecto(FormaAspecto.RECT_5_4, backgroundTextureAddImage, TipoAspecto.RECT, "5:4", 5.0f, 4.0f, true, R.drawable.ic_aspecto_5_4, 0, true, "", ""));
        listaAspectos.add(new Aspecto(FormaAspecto.RECT_2_3, backgroundTextureAddImage, TipoAspecto.RECT, "2:3", 2.0f, 3.0f, true, R.drawable.ic_aspecto_2_3, 0, true, "", ""));

        // The shapes take their names from string resources, pass isRect false with a ratio of
        // zero, and carry a second drawable in idRes. Every entry here is local, with an empty url
        // and nameInZip.
        listaAspectos.add(new Aspecto(FormaAspecto.CIRCULO, addImage, TipoAspecto.FORMA, Utilidades.getContext().getString(R.string.circulo_crop), 0.0f, 0.0f, false, R.drawable.ic_aspecto_bola, R.drawable.forma_circulo, true, "", ""));
        listaAspectos.add(new Aspecto(FormaAspecto.CORACAO, addImage, TipoAspecto.FORMA, Utilidades.getContext().getString(R.string.coracao_crop), 0.0f, 0.0f, false, R.drawable.ic_aspecto_coracao, R.drawable.forma_coracao, true, "", ""));
        listaAspectos.add(new Aspecto(FormaAspecto.ESTRELA, addImage, TipoAspecto.FORMA, Utilidades.getContext().getString(R.string.estrela_crop), 0.0f, 0.0f, false, R.drawable.ic_aspecto_estrela, R.drawable.forma_estrela, true, "", ""));
    }

    public enum FormaAspecto {

        /**
         * ONLINE has no entry in the catalog, so getAspecto(ONLINE) returns null.
         */
        ORIGINAL, QUADRADO, RECT_16_9, RECT_9_16, RECT_4_3, RECT_3_4, RECT_3_2, RECT_3_1, RECT_2_1, RECT_4_5, RECT_5_4, RECT_2_3, CIRCULO, CORACAO, ESTRELA, ONLINE
    }

    public enum TipoAspecto {
        ORIGINAL, RECT, FORMA
    }

    /**
     * Scans the list in insertion order and returns the first entry with that shape, or null when
     * none matches.
     */
    public static Aspecto getAspecto(FormaAspecto formaAspecto) {
        for (Aspecto aspecto : listaAspectos) {

            if (aspecto.formaAspecto == formaAspecto) {
                return aspecto;
            }
        }

        return null;
    }

    public enum TipoCrop {
        BACKGROUND_IMAGE, BACKGROUND_TEXTURE_COLOR, ADD_IMAGE, STORIES
    }

    /**
     * Aspecto is an inner class, so an entry can only be created with an enclosing Aspectos
     * instance, as this class's constructor does.
     */
    public class Aspecto {

        private FormaAspecto formaAspecto;
        private EnumSet<TipoCrop> tipoCrop;
        private String nome;
        private TipoAspecto tipoAspecto;

        private float aspectoWidth;
        private float aspectoHeight;
        private boolean isRect;
        private int icoRes;
        private int idRes;
        private boolean isLocal;
        private String url;

        private String nameInZip;



        public Aspecto(FormaAspecto formaAspecto, EnumSet<TipoCrop> tipoCrop, TipoAspecto tipoAspecto, String nome, float aspectoWidth, float aspectoHeight, boolean isRect, int icoRes, int idRes, boolean isLocal, String url, String nameInZip) {
            this.formaAspecto = formaAspecto;
            this.tipoCrop = tipoCrop;
            this.tipoAspecto = tipoAspecto;
            this.nome = nome;
            this.aspectoWidth = aspectoWidth;
            this.aspectoHeight = aspectoHeight;
            this.isRect = isRect;
            this.icoRes = icoRes;
            this.idRes = idRes;
            this.isLocal = isLocal;
            this.url = url;
            this.nameInZip = nameInZip;
        }

        public FormaAspecto getFormaAspecto() {
            return formaAspecto;
        }

        public EnumSet<TipoCrop> getTipoCrop() {
            return tipoCrop;
        }

        public float getAspectoWidth() {
            return aspectoWidth;
        }

        public float getAspectoHeight() {
            return aspectoHeight;
        }

        public boolean isRect() {
            return isRect;
        }

        public int getIcoRes() {
            return icoRes;
        }

        public int getIdRes() {
            return idRes;
        }

        public boolean isLocal() {
            return isLocal;
        }

        public String getUrl() {
            return url;
        }

        public String getNameInZip() {
            return nameInZip;
        }

        public String getNome() {
            return nome;
        }

        public TipoAspecto getTipoAspecto() {
            return tipoAspecto;
        }
    }
}
