/*
 * Edits the letter and line spacing of the selected text element with two seek bars, each with a
 * plus and a minus button. Listeners attached in onCreateView write each progress value unchanged
 * to the element held in elementoSel. The buttons only move the seek bars, so every element change
 * goes through those listeners. onResume fetches the selected element from the activity's
 * Background and loads its spacings into the seek bars; it must run before any progress change
 * because the listeners dereference elementoSel.
 */
package com.tordafen.pictext;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mp3apps.pictext.R;

public class FragmentMenuTextSpacing extends Fragment {

    private Background background;
    /**
     * Null until the first onResume; both seek bar listeners write to it.
     */
    private Texto elementoSel;

    private SeekBar seekBarLetterSpacing;
    private SeekBar seekBarLineSpacing;

    private Button buttonMaisLetter;
    private Button buttonMenosLetter;
    private Button buttonMaisLine;
    private Button buttonMenosLine;

    private TextView textViewLetterSpacing;

    public FragmentMenuTextSpacing() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.layout_menu_text_spacing, container, false);
        seekBarLetterSpacing = rootView.findViewById(R.id.seekBarLetterSpacing);

        textViewLetterSpacing = rootView.findViewById(R.id.textViewLetterSpacing);
        // Below API 21 the letter spacing label and seek bar are hidden. The listener is still
        // attached and onResume still sets that seek bar's progress.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            textViewLetterSpacing.setVisibility(View.GONE);
            seekBarLetterSpacing.setVisibility(View.GONE);
        }

        seekBarLetterSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is passed as is, so the spacing ranges from 0 to the seek bar's max
                // with no scaling.
                elementoSel.setLetterSpacing(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBarLineSpacing = rootView.findViewById(R.id.seekBarLineSpacing);
        seekBarLineSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Line spacing uses the same unscaled mapping as letter spacing.
                elementoSel.setLineSpacing(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        buttonMaisLetter = rootView.findViewById(R.id.buttonMaisLetter);
        buttonMenosLetter = rootView.findViewById(R.id.buttonMenosLetter);
        buttonMaisLine = rootView.findViewById(R.id.buttonMaisLine);
        buttonMenosLine = rootView.findViewById(R.id.buttonMenosLine);

        // Each button moves its seek bar one step within 0..max, and the seek bar listener then
        // updates the element.
        buttonMaisLetter.setOnTouchListener(new RepeatListener(400, 10,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = seekBarLetterSpacing.getProgress();
                        if (progress < seekBarLetterSpacing.getMax()) {
                            progress++;
                            seekBarLetterSpacing.setProgress(progress);
                        }
                    }
                }));

        buttonMenosLetter.setOnTouchListener(new RepeatListener(400, 10,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = seekBarLetterSpacing.getProgress();
                        // At 0 the click does nothing, so the spacing never goes below 0 through
                        // the buttons.
                        if (progress > 0) {
                            progress--;
                            seekBarLetterSpacing.setProgress(progress);
                        }
                    }
                }));

        buttonMaisLine.setOnTouchListener(new RepeatListener(400, 10,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = seekBarLineSpacing.getProgress();
                        if (progress < seekBarLineSpacing.getMax()) {
                            progress++;
                            seekBarLineSpacing.setProgress(progress);
                        }
                    }
                }));

        buttonMenosLine.setOnTouchListener(new RepeatListener(400, 10,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = seekBarLineSpacing.getProgress();
                        if (progress > 0) {
                            progress--;
                            seekBarLineSpacing.setProgress(progress);
                        }
                    }
                }));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The casts throw ClassCastException if the host activity is not an
        // AppCompatActivityBackground or the selection is not a Texto.
        background = ((AppCompatActivityBackground) getActivity()).getBackground();
        elementoSel = (Texto) background.getElementoSel();

        // Each setProgress that changes the value fires the listener attached in onCreateView,
        // which writes the same value back to the element.
        seekBarLineSpacing.setProgress(elementoSel.getLineSpacing());
        seekBarLetterSpacing.setProgress(elementoSel.getLetterSpacing());
    }


}
