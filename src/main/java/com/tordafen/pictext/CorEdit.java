package com.tordafen.pictext;

/**
 * Integer codes for which element's colour is edited, which colour modes are allowed and the
 * gradient direction.
 */
public class CorEdit {

    public static final int EDIT_COR_TEXT = 0;
    public static final int EDIT_COR_BORDA_TEXT = 1;
    public static final int EDIT_COR_SOMBRA_TEXT = 2;
    public static final int EDIT_COR_FUNDO_TEXT = 3;
    public static final int EDIT_COR_BORDA_IMAGEM = 4;
    public static final int EDIT_COR_BACKGROUND = 5;

    /**
     * SOLID_ONLY shows the picker alone, without the type buttons. The last two edit one solid
     * colour stop of a linear or radial gradient.
     */
    public static final int TIPO_COR_EDIT_SEL_SOLID_ONLY = 0;
    public static final int TIPO_COR_EDIT_SEL_SOLID = 1;
    public static final int TIPO_COR_EDIT_SEL_GRADIENTE_LINEAR = 2;
    public static final int TIPO_COR_EDIT_SEL_GRADIENTE_RADIAL = 3;
    public static final int TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_LINEAR = 4;
    public static final int TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_RADIAL = 5;

    /**
     * Orientation codes for linear gradients only; radial gradients do not use them.
     */
    public static final int ORIENTATION_VERTICAL_LINEAR_GRADIENTE = 0;
    public static final int ORIENTATION_HORIZONTAL_LINEAR_GRADIENTE = 1;
}
