package android.support.v8.renderscript;

/**
 * Stand-in for the support RenderScript library: a Gaussian blur of radius 1 to 25 pixels,
 * done in Java as two passes (across, then down) over each of the four channels.
 */
public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        // The library throws RSIllegalArgumentException here, which is a RuntimeException but not
        // an IllegalArgumentException.
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int r = (int) Math.ceil(radius);
        float sigma = radius / 2f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) kernel[i] /= sum;

        int w = input.width, h = input.height;
        int[] temp = new int[w * h];
        pass(input.pixels, temp, w, h, kernel, r, 1, w);
        pass(temp, output.pixels, h, w, kernel, r, w, 1);
    }

    /**
     * Blurs along lines of length n (step apart), lines being lineStep apart; edges repeat the
     * last pixel.
     */
    private static void pass(int[] src, int[] dst, int n, int lines, float[] kernel, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < n; i++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int j = Math.min(n - 1, Math.max(0, i + k));
                    int c = src[base + j * step];
                    float f = kernel[k + r];
                    a += f * (c >>> 24);
                    red += f * ((c >> 16) & 0xFF);
                    g += f * ((c >> 8) & 0xFF);
                    b += f * (c & 0xFF);
                }
                dst[base + i * step] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
