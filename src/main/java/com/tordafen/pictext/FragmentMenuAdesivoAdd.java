/*
 * Fragment that shows a grid of stickers and adds the tapped one to the picture. On each resume it
 * fills the grid from a cached adesivos.json. It then asks the server for the list and replaces
 * the grid and the cache when the server copy is newer or no cache exists. jsonArrayAdesivos is
 * the list shared by the adapter and the tap handler. A tap downloads the sticker, writes it to a
 * temporary PNG and hands the file to the activity. The bottom bar is expanded while the view
 * exists.
 */
package com.tordafen.pictext;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mp3apps.pictext.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMenuAdesivoAdd extends Fragment {
    /**
     * Grid positions index into it, so the adapter is rebuilt whenever it is replaced.
     */
    private JSONArray jsonArrayAdesivos;
    private GridView gridViewAdesivos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Undoes expandBarraInferior from onCreateView; the host must be an
     * AppCompatActivityBackground or the cast throws.
     */
    public void onDestroyView(){
        super.onDestroyView();

        ((AppCompatActivityBackground)getActivity()).normalBarraInferior();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_menu_adesivo_add, container, false);

        ((AppCompatActivityBackground)getActivity()).expandBarraInferior();

        gridViewAdesivos = view.findViewById(R.id.gridViewAdesivos);
        gridViewAdesivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "img" field of the tapped entry is appended to the server's adesivos path. A
                // missing field throws JSONException, which is only printed.
                try {
                    // Tied to this fragment, so a download that ends after it closes is dropped.
                    Glide.with(FragmentMenuAdesivoAdd.this)
                            .asBitmap()
                            .load(Utilidades.URL_SERVER + "adesivos/" + ((JSONObject)jsonArrayAdesivos.get(position)).getString("img"))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    //recupera a imagem e a salva no cache
                                    FileOutputStream fos = null;
                                    File fileBackground = null;
                                    try {
                                        // createTempFile with no directory uses the system temp
                                        // folder and a unique name, so each tap makes a new file.
                                        fileBackground = File.createTempFile("adesivo_", ".png");
                                        // PNG is lossless, so the quality argument 100 has no
                                        // effect.
                                        fos = new FileOutputStream(fileBackground);

                                        // Use the compress method on the BitMap object to write image to the OutputStream
                                        resource.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                        ((AppCompatActivityBackground)getActivity()).adicionarImagem(fileBackground);
                                    } catch (IOException e) {
                                        // On a write failure, only the stack trace is printed and
                                        // no image is added.
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (fos != null) {
                                                fos.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean temAdesivosLocalF = false;
        // The cache file is read here and overwritten by the server callback below.
        final File fileJsonAdesivos = new File(Utilidades.getDiskCacheDir() + File.separator + "adesivos.json");

        //carrega os adesivos armazenados localmente
        if(fileJsonAdesivos.exists()){
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(fileJsonAdesivos);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                // Lines are rejoined with newlines, which JSON ignores between tokens.
                StringBuffer stringBuffer = new StringBuffer();
                String linha;
                linha = bufferedReader.readLine();
                while (linha != null) {
                    stringBuffer.append(linha).append("\n");
                    linha = bufferedReader.readLine();
                }

                JSONObject jsonObject = new JSONObject(stringBuffer.toString());
                // Only the "adesivos" array is used. The flag below is set only when both the read
                // and the parse succeed.
                jsonArrayAdesivos = jsonObject.getJSONArray("adesivos");
                gridViewAdesivos.setAdapter(new AdapterAdesivos(getContext(), jsonArrayAdesivos));

                temAdesivosLocalF = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileReader != null) fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Copied into a final local so the anonymous listener can read it.
        final boolean temAdesivosLocal = temAdesivosLocalF;
        // The request runs on every resume, even when the cache loaded.
        new JsonUrlGet(Utilidades.URL_SERVER + "get_adesivos.php", new JsonUrlGet.OnEventListener() {
            @Override
            public void onComplete(JSONObject resultJson) {
                // The preference holds the device time of the last save, and the server's "mod"
                // must exceed it. A missing file forces a save regardless.
                try {
                    // The grid and the taps keep the same list: the server's replaces the
                    // stored one only when it is newer.
                    if(resultJson.getLong("mod") > Utilidades.getDadoLongPreferences("Preferencias", "adesivos_atu") || !fileJsonAdesivos.exists()){
                        jsonArrayAdesivos = resultJson.getJSONArray("adesivos");
                        gridViewAdesivos.setAdapter(new AdapterAdesivos(getContext(), jsonArrayAdesivos));

                        //salva os adesivos localmente
                        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fileJsonAdesivos));
                        bufferedWriter.write(resultJson.toString());
                        bufferedWriter.close();

                        // Stores the current device time in milliseconds as the mark the next
                        // reply must exceed.
                        Utilidades.gravarDadoLongPreferences("Preferencias", "adesivos_atu", System.currentTimeMillis());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            public void onSemInternet(){
                // The toast appears only when nothing came from the cache.
                if(!temAdesivosLocal) {
                    Toast.makeText(getActivity(), R.string.sem_internet_adesivos, Toast.LENGTH_SHORT).show();
                }
            }

            // Other failures are ignored, leaving the grid as it is.
            @Override
            public void onError() {
            }
        });
    }
}
