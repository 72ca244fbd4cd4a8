/*
 * Supplies sticker thumbnails to a grid or list from a JSON array, one square ImageView per
 * element. Each view loads, through Glide, the element's "img" value appended to
 * Utilidades.URL_SERVER plus "adesivos_thumb/". The fetched data is kept in Glide's disk cache.
 * getItem returns null and getItemId returns 0, so callers read the array by position.
 */
package com.tordafen.pictext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterAdesivos extends BaseAdapter {

    private JSONArray jsonArrayAdesivos;
    private Context mContext;


    public AdapterAdesivos(Context c, JSONArray jsonArrayAdesivos) {
        mContext = c;
        this.jsonArrayAdesivos = jsonArrayAdesivos;
    }

    @Override
    public int getCount() {
        return jsonArrayAdesivos.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView;
        if (view == null) {
            imageView = new ImageView(mContext);
            // AbsListView.LayoutParams matches the parent that an adapter view supplies; the size
            // and padding are given in dp and converted to pixels.
            imageView.setLayoutParams(new AbsListView.LayoutParams(Utilidades.convertDpToPixel(36), Utilidades.convertDpToPixel(36)));
            imageView.setPadding(Utilidades.convertDpToPixel(4), Utilidades.convertDpToPixel(4), Utilidades.convertDpToPixel(4), Utilidades.convertDpToPixel(4));
        } else {
            imageView = (ImageView) view;
        }

        try {

            RequestOptions options = new RequestOptions();
            // DATA keeps the downloaded source bytes on disk, so later loads of the same thumbnail
            // decode from the cache instead of fetching again.
            options.diskCacheStrategy(DiskCacheStrategy.DATA);

            Glide.with(mContext).load(Utilidades.URL_SERVER + "adesivos_thumb/"+((JSONObject)jsonArrayAdesivos.get(i)).getString("img")).apply(options).into(imageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imageView;
    }
}
