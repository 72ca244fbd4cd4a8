/*
 * Ties a border-size slider and plus/minus buttons to the border size of the selected image
 * element. onResume looks up that element through the host activity's background and sets the
 * slider to its current size. From then on, every progress change is forwarded to setBorderSize,
 * including changes made in code by the buttons or by onResume.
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

public class FragmentMenuImageBorder extends Fragment {

    private SeekBar seekBarImageBorder;
    private Background background;
    /**
     * Assigned only in onResume and null before that, so the progress listener depends on onResume
     * running first.
     */
    private Imagem elementoSel;
    Button buttonMaisTextBorder, buttonMenosTextBorder;


    public FragmentMenuImageBorder() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_menu_image_border, container, false);
        seekBarImageBorder = view.findViewById(R.id.seekBarImageBorderSize);
        seekBarImageBorder.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The listener does not check fromUser, so button steps and the resume
                        // sync reach the element just as drags do.
                        elementoSel.setBorderSize(progress);
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                }
        );

        buttonMaisTextBorder = view.findViewById(R.id.buttonMaisImageBorder);
        buttonMenosTextBorder = view.findViewById(R.id.buttonMenosImageBorder);

        // Each click handler passed to RepeatListener performs one step of 1 on the slider, and
        // the slider listener carries that step on to the element.
        buttonMaisTextBorder.setOnTouchListener(new RepeatListener(400, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekBarImageBorder.getProgress();
                // Clamps at getMax: a press at the top of the range does nothing.
                if(progress < seekBarImageBorder.getMax()) {
                    progress += 1;
                    seekBarImageBorder.setProgress(progress);
                }
            }
        }));

        buttonMenosTextBorder.setOnTouchListener(new RepeatListener(400, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = seekBarImageBorder.getProgress();
                // Clamps at 0: for example, at progress 1 one press gives 0 and later presses do
                // nothing.
                if(progress > 0) {
                    progress -= 1;
                    seekBarImageBorder.setProgress(progress);
                }
            }
        }));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This cast requires the hosting activity to be an AppCompatActivityBackground. The
        // selected element is reread on each resume rather than cached from an earlier one.
        background = ((AppCompatActivityBackground) getActivity()).getBackground();

        // The selected element must be an Imagem for this cast to succeed.
        elementoSel = (Imagem) background.getElementoSel();

        // The stored size is rounded to the nearest int for the slider, so 4.5 becomes 5. A change
        // in progress here fires onProgressChanged, which stores the rounded value on the element.
        seekBarImageBorder.setProgress(Math.round(elementoSel.getBorderSize()));
    }
}
