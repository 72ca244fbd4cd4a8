/*
 * Connects a transparency slider and two repeating step buttons to the transparency of the image
 * element selected on the host activity's background. onResume loads the selected element and
 * places the slider at its transparency. After that, the slider is the single path into
 * setTransparency: drags, button steps of 1 and the resume sync all pass through the same progress
 * listener.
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

public class FragmentMenuImageTransparency extends Fragment {

    private SeekBar seekBarImageTransparency;
    private Background background;
    /**
     * Null until onResume assigns it, so the listener below must not receive a progress change
     * before the fragment has resumed.
     */
    private Imagem elementoSel;
    Button buttonMaisImageTransparency, buttonMenosImageTransparency;


    public FragmentMenuImageTransparency() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_menu_image_transparency, container, false);
        seekBarImageTransparency = view.findViewById(R.id.seekBarImageTransparency);
        seekBarImageTransparency.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Fires for programmatic setProgress calls as well as drags, and fromUser
                        // is not checked, so every source of change updates the element.
                        elementoSel.setTransparency(progress);
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                }
        );

        buttonMaisImageTransparency = view.findViewById(R.id.buttonMaisImageTransparency);
        buttonMenosImageTransparency = view.findViewById(R.id.buttonMenosImageTransparency);

        // The click handler given to RepeatListener is what moves the slider; the buttons never
        // touch the element directly.
        buttonMaisImageTransparency.setOnTouchListener(new RepeatListener(400, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekBarImageTransparency.getProgress();
                // The upper bound is the slider's own max, so the range can change in the layout
                // without editing this check.
                if(progress < seekBarImageTransparency.getMax()) {
                    progress += 1;
                    seekBarImageTransparency.setProgress(progress);
                }
            }
        }));

        buttonMenosImageTransparency.setOnTouchListener(new RepeatListener(400, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekBarImageTransparency.getProgress();
                // Prevents stepping below 0; at 0 the minus press is a no-op.
                if(progress > 0) {
                    progress -= 1;
                    seekBarImageTransparency.setProgress(progress);
                }
            }
        }));


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host activity must be an AppCompatActivityBackground, otherwise this cast throws.
        // The element is looked up again on each resume, so a selection made elsewhere is picked
        // up.
        background = ((AppCompatActivityBackground) getActivity()).getBackground();

        // The selected element must be an Imagem for this cast to succeed.
        elementoSel = (Imagem) background.getElementoSel();

        // Rounds the stored transparency to an int slider position, so 7.3 becomes 7. If that
        // moves the slider, the listener writes 7 back to the element.
        seekBarImageTransparency.setProgress(Math.round(elementoSel.getTransparency()));
    }
}
