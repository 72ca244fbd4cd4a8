/*
 * Fragment that shows the image alignment menu layout and holds the selected element as an Imagem.
 */
package com.tordafen.pictext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mp3apps.pictext.R;

public class FragmentMenuImageAlign extends Fragment {
    private Imagem elementoSel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_menu_image_align, container, false);

        return view;
    }

    public void setElementoSel(Elemento imagem){
        // Throws ClassCastException unless the element is an Imagem.
        elementoSel = (Imagem)imagem;
    }
}
