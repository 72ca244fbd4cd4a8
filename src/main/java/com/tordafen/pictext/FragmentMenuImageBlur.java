/*
 * Binds a blur slider and two step buttons to the blur value of the image element currently
 * selected on the host activity's background. onResume fetches that element and sets the slider
 * from it. Every later change to the slider is written straight back through setBlur, whether it
 * comes from a drag, a button step or onResume itself.
 */
package com.tordafen.pictext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.mp3apps.pictext.R;

public class FragmentMenuImageBlur extends Fragment {

    private SeekBar seekBarImageBlur;
    private Background background;
    /**
     * Stays null until onResume assigns it, so the slider listener relies on onResume having run
     * before any progress change arrives.
     */
    private Imagem elementoSel;
    Button buttonMaisImageBlur, buttonMenosImageBlur;


    public FragmentMenuImageBlur() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_menu_image_blur, container, false);
        seekBarImageBlur = view.findViewById(R.id.seekBarImageBlur);
        seekBarImageBlur.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser is ignored, so setProgress calls from the step buttons and from
                        // onResume also push the new value into the element.
                        elementoSel.setBlur(progress);
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                }
        );

        buttonMaisImageBlur = view.findViewById(R.id.buttonMaisTextSize);
        buttonMenosImageBlur = view.findViewById(R.id.buttonMenosTextSize);

        // RepeatListener wraps the click handler as a touch listener, so each step the buttons
        // make runs through this onClick.
        buttonMaisImageBlur.setOnTouchListener(new RepeatListener(400, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekBarImageBlur.getProgress();
                // Stepping stops at the slider's maximum; a press while already at max leaves
                // progress and the element unchanged.
                if(progress < seekBarImageBlur.getMax()) {
                    progress += 1;
                    seekBarImageBlur.setProgress(progress);
                }
            }
        }));

        buttonMenosImageBlur.setOnTouchListener(new RepeatListener(400, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekBarImageBlur.getProgress();
                // The lower bound is 0, so the minus button never takes the slider below zero.
                if(progress > 0) {
                    progress -= 1;
                    seekBarImageBlur.setProgress(progress);
                }
            }
        }));


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host activity must be an AppCompatActivityBackground, or this cast throws
        // ClassCastException. The element is fetched again on every resume, so the menu follows
        // whichever element is selected now.
        background = ((AppCompatActivityBackground) getActivity()).getBackground();

        // The selected element must be an Imagem for this cast to succeed.
        elementoSel = (Imagem) background.getElementoSel();

        // Math.round turns the stored blur into the slider's int, so 2.6 shows as 3. If this
        // changes the progress, onProgressChanged writes the rounded 3 back to the element.
        seekBarImageBlur.setProgress(Math.round(elementoSel.getBlur()));
    }
}
