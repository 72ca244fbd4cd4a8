package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the support RenderScript library, which no registry here serves: the context
 * that its scripts run in. Here the work is done in plain Java, so it holds nothing.
 */
public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * This is empty here. The library's destroy frees the context.
     */
    public void destroy() {
    }
}
