/*
 * Sets up shared state at process start: Utilidades comes first, since the aspect catalog reads
 * string resources through it, then Glide's bitmap pool is sized at 100 MB.
 */
package com.tordafen.pictext;

import android.app.Application;

import com.glidebitmappool.GlideBitmapPool;

public class Aplicacao extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        new Utilidades(this);

        new Aspectos();

        GlideBitmapPool.initialize(100 * 1024 * 1024);
    }
}
