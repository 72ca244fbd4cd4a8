/*
 * Shows a row of texture thumbnails, one per drawable name in the textures_array resource, and a
 * tap applies that texture at its original size as the background. onResume rebuilds the buttons
 * from the array each time. When the Background is not already a texture, it also applies a
 * randomly chosen texture at 640 by 640.
 */
package com.tordafen.pictext;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mp3apps.pictext.R;

import java.util.Random;

public class FragmentMenuTextura extends Fragment {

    private LinearLayout llContButtonsTexture;
    private Background background;


    public FragmentMenuTextura() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_menu_textura, container, false);
        llContButtonsTexture = rootView.findViewById(R.id.llContButtonsTexture);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        background = ((AppCompatActivityBackground) getActivity()).getBackground();
        // Entries are drawable resource names resolved with getIdentifier; a name with no matching
        // drawable resolves to 0.
        String[] textures_array = getResources().getStringArray(R.array.textures_array);

        // Rebuild the buttons so repeated resumes don't duplicate them
        llContButtonsTexture.removeAllViews();

        for (final String resourceTextura : textures_array) {
            ImageButton imageButton = new ImageButton(getActivity());
            // Thumbnails are square, with width_item_menu as both sides, and have 5-pixel margins.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.width_item_menu),
                    getResources().getDimensionPixelSize(R.dimen.width_item_menu));

            layoutParams.setMargins(5, 5, 5, 5);
            imageButton.setPadding(0, 0, 0, 0);
            imageButton.setLayoutParams(layoutParams);
            // Declared final so the click listener can capture the id.
            final int idRes = getResources().getIdentifier(resourceTextura, "drawable", getContext().getPackageName());
            imageButton.setImageBitmap(Utilidades.carregarImagemTamanhoResource(idRes,
                    getResources().getDimensionPixelSize(R.dimen.width_item_menu),
                    getResources().getDimensionPixelSize(R.dimen.width_item_menu), false));
            imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click loads the full image: its original width and height are read first
                    // and passed as the target size, instead of the thumbnail's menu size.
                    DadosImagem dadosImagem = Utilidades.getOriginalSizeImageResource(idRes);
                    Bitmap bitmap = Utilidades.carregarImagemTamanhoResource(idRes, dadosImagem.originalWidthImage, dadosImagem.originalHeightImage, false);
                    background.setTipoBackgroundTextura(bitmap);
                }
            });

            llContButtonsTexture.addView(imageButton);
        }

        if (!background.isBackgroundTextura()) {
            Random myRand = new Random();
            // nextInt throws IllegalArgumentException if the array is empty; otherwise it picks an
            // index from 0 to length - 1.
            int numAleatorio = myRand.nextInt(textures_array.length);

            Bitmap bitmap = Utilidades.carregarImagemTamanhoResource(
                    (getResources().getIdentifier(textures_array[numAleatorio], "drawable", getContext().getPackageName())),
                    640, 640, false);
            background.setTipoBackgroundTextura(bitmap);
        }
    }
}
