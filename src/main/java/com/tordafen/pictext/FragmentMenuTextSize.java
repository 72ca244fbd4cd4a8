/*
 * Edits the font size of the selected text element with one seek bar and a plus and a minus
 * button. onCreateView only binds the views. onResume reads the selected element, loads its size
 * into the seek bar, and only then attaches the listeners, so on the first resume that initial
 * setProgress does not write back to the element.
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

public class FragmentMenuTextSize extends Fragment {
    private SeekBar seekBarFontSize;
    private Button buttonMaisTextSize;
    private Button buttonMenosTextSize;
    private Texto elementoSel = null;
    private Background background = null;


    public FragmentMenuTextSize() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_menu_text_size, container, false);

        seekBarFontSize = rootView.findViewById(R.id.seekBarFontSize);
        buttonMaisTextSize = rootView.findViewById(R.id.buttonMaisTextSize);
        buttonMenosTextSize = rootView.findViewById(R.id.buttonMenosTextSize);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        background = ((AppCompatActivityBackground) getActivity()).getBackground();
        elementoSel = (Texto) background.getElementoSel();
        // Progress holds the size in tenths: a size of 12.5 becomes progress 125, and Math.round
        // absorbs float error such as 12.499999.
        seekBarFontSize.setProgress(Math.round(elementoSel.getFontSize() * 10));

        seekBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The float cast avoids integer division: progress 125 gives 12.5, whereas 125 /
                // 10 would give 12.
                elementoSel.setFontSize((float) progress / 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The buttons move the seek bar by one tenth of a size unit within 0..max, and the seek
        // bar listener applies the change. All listeners are set again on every resume, replacing
        // the previous ones.
        buttonMaisTextSize.setOnTouchListener(new RepeatListener(400, 1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = seekBarFontSize.getProgress();
                        if (progress < seekBarFontSize.getMax()) {
                            progress++;
                            seekBarFontSize.setProgress(progress);
                        }
                    }
                }));

        buttonMenosTextSize.setOnTouchListener(new RepeatListener(400, 1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = seekBarFontSize.getProgress();
                        if (progress > 0) {
                            progress--;
                            seekBarFontSize.setProgress(progress);
                        }
                    }
                }));
    }


}
