package com.glidebitmappool;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

/**
 * Stand-in for the GlideBitmapPool library, which no registry here serves: one shared pool of
 * reusable bitmaps, handed on to Glide's LruBitmapPool.
 */
public class GlideBitmapPool {

    private static LruBitmapPool bitmapPool;

    public static void initialize(int maxSize) {
        bitmapPool = new LruBitmapPool(maxSize);
    }

    public static void putBitmap(Bitmap bitmap) {
        bitmapPool.put(bitmap);
    }

    public static Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        return bitmapPool.get(width, height, config);
    }

    public static void clearMemory() {
        bitmapPool.clearMemory();
    }
}
