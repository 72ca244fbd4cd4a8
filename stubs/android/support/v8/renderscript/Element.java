package android.support.v8.renderscript;

/**
 * Stand-in for the support RenderScript library: the pixel format of an allocation. Only
 * U8_4 (four 8-bit channels) is used.
 */
public class Element {

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
