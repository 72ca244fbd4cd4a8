/*
 * Fragment with a static colour menu layout. Each time it resumes, it takes the activity's
 * Background and switches it to colour mode.
 */
package com.tordafen.pictext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mp3apps.pictext.R;

public class FragmentMenuCorBackground extends Fragment{
    private Background background;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_menu_cor_background, container, false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched on every resume, so it is the activity's current background.
        background = ((AppCompatActivityBackground)getActivity()).getBackground();
        background.setTipoBackgroundCor();
    }
}
