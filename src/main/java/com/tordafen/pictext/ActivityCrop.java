/*
 * Shows an image in a CropView with a bar of crop-shape buttons and returns the cropped file's
 * path to the caller. onCreate reads the "tipoCrop" extra and adds one button per entry of
 * Aspectos.listaAspectos whose crop-type set contains it. A click passes that aspect to the
 * CropView and swaps the icons so only the clicked button shows its "_sel" drawable. The image
 * comes from the "imagePath" extra or, failing that, from "imageUri". The crop button registers a
 * result listener and then calls cropImage, and the listener finishes with RESULT_OK and the path
 * under "imageCroped".
 */
package com.tordafen.pictext;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mp3apps.pictext.R;

import java.io.File;

public class ActivityCrop extends AppCompatActivity {

    private CropView cropView;
    private LinearLayout barraContButtonsCrop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cropView = findViewById(R.id.customView);

        barraContButtonsCrop = findViewById(R.id.barraContButtonsCrop);

        Aspectos.TipoCrop tipoCrop = (Aspectos.TipoCrop) getIntent().getSerializableExtra("tipoCrop");

        for (final Aspectos.Aspecto aspecto : Aspectos.listaAspectos) {

            if (!aspecto.getTipoCrop().contains(tipoCrop)) {
                continue;
            }

            Button button = (Button) LayoutInflater.from(this).inflate(R.layout.layout_button_crop, null);
            button.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.width_item_menu), getResources().getDimensionPixelSize(R.dimen.height_item_menu)));
            // The drawable's entry name is kept as the tag so the click handler can rebuild both
            // the plain icon id and the selected one, named entry plus "_sel", through
            // getIdentifier.
            button.setTag(getResources().getResourceEntryName(aspecto.getIcoRes()));
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(aspecto.getIcoRes()));
            button.setText(aspecto.getNome());

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    cropView.setAspecto(aspecto);

                    // highlight the clicked button, reset the others
                    for (int i = 0; i < barraContButtonsCrop.getChildCount(); i++) {

                        // Only Button children are touched, so any other view in the bar is left
                        // alone.
                        if (barraContButtonsCrop.getChildAt(i) instanceof Button) {
                            Button child = (Button) barraContButtonsCrop.getChildAt(i);
                            if (child != view) {
                                child.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier((String) child.getTag(), "drawable", getPackageName())));
                            } else {
                                child.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier((String) child.getTag() + "_sel", "drawable", getPackageName())));
                            }
                        }
                    }

                }
            });

            barraContButtonsCrop.addView(button);
        }


        String imagePath = getIntent().getStringExtra("imagePath");

        if (imagePath != null) {
            cropView.setImageWork(imagePath);
        } else {
            // A file URI's encoded path is tried as a plain file first. Because that path stays
            // percent-encoded, a path containing a space will not exist as written, and the Uri
            // itself goes to the CropView instead.
            File f = new File(Uri.parse(getIntent().getStringExtra("imageUri")).getEncodedPath());

            if(f.exists()){
                cropView.setImageWork(f.getAbsolutePath());
            }else {
                Uri uri = Uri.parse(getIntent().getStringExtra("imageUri"));
                cropView.setImageWork(uri);
            }

        }

        findViewById(R.id.buttonCancelCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        findViewById(R.id.buttonCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener is set before cropImage is called, so it is in place when the crop
                // reports its file.
                cropView.setOnCropEventListener(new CropView.OnCropEventListener() {

                    @Override
                    public void onCrop(File croped) {
                        try {

                            Intent intent = new Intent();

                            intent.putExtra("imageCroped", croped.getAbsolutePath());

                            setResult(RESULT_OK, intent);

                            finish();
                        } catch (Exception e) {


                        }
                    }
                });

                cropView.cropImage();
            }
        });

        // Clicking the first button at start runs the same handler, so the first listed aspect is
        // set on the CropView and highlighted before the user picks one.
        View firstButton = barraContButtonsCrop.getChildAt(0);
        firstButton.performClick();
    }



}
