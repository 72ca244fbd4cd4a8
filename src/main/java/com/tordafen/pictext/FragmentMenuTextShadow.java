/*
 * Edits the drop shadow of the selected text element with three seek bars: radius, horizontal
 * offset and vertical offset. Each seek bar has a plus and a minus button. onCreateView binds the
 * views and attaches listeners that write each progress change straight into the element held in
 * elementoSel. The buttons only move the seek bars, so every element update passes through those
 * seek bar listeners. onResume fetches the selected element from the activity's Background and
 * loads its current shadow values into the seek bars, and it must run before any progress change
 * because the listeners dereference elementoSel.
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

public class FragmentMenuTextShadow extends Fragment {

    /**
     * Selected element, read again on each onResume and null until the first one; every seek bar
     * listener below writes to it.
     */
    private Texto elementoSel;
    private Background background;

    private SeekBar seekBarFontShadowRadius;

    private Button buttonMaisTextShadowRadius;
    private Button buttonMenosTextShadowRadius;

    private SeekBar seekBarFontShadowPosX;

    private Button buttonMaisTextShadowPosX;
    private Button buttonMenosTextShadowPosX;

    private SeekBar seekBarFontShadowPosY;

    private Button buttonMaisTextShadowPosY;
    private Button buttonMenosTextShadowPosY;


    public FragmentMenuTextShadow() {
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
        View rootView = inflater.inflate(R.layout.layout_menu_text_shadow, container, false);

        seekBarFontShadowRadius = rootView.findViewById(R.id.switchFontShadowRadius);
        seekBarFontShadowPosX = rootView.findViewById(R.id.seekBarTextShadowPosX);
        seekBarFontShadowPosY = rootView.findViewById(R.id.seekBarTextShadowPosY);

        // Offsets are shifted by 100 so a non-negative progress can hold a negative offset:
        // progress 0 gives -100, 100 gives 0 and 130 gives 30. onResume undoes the same shift.
        seekBarFontShadowPosX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                elementoSel.setShadowPosX(progress - 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarFontShadowPosY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                elementoSel.setShadowPosY(progress - 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Radius has no shift, so the progress is passed unchanged and the radius ranges from 0 to
        // the seek bar's max.
        seekBarFontShadowRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                elementoSel.setShadowRadius(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        buttonMaisTextShadowRadius = rootView.findViewById(R.id.buttonMaisTextShadowRadius);
        buttonMenosTextShadowRadius = rootView.findViewById(R.id.buttonMenosTextShadowRadius);

        // Each button changes its seek bar by one step and leaves the element update to that seek
        // bar's listener. The click listener doing the step is handed to RepeatListener, which is
        // installed as the button's touch listener.
        buttonMaisTextShadowRadius.setOnTouchListener(new RepeatListener(400, 1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = seekBarFontShadowRadius.getProgress();
                        // The upper bound check keeps progress at or below max; at the limit the
                        // click does nothing.
                        if (progress < seekBarFontShadowRadius.getMax()) {
                            progress++;
                            seekBarFontShadowRadius.setProgress(progress);
                        }
                    }
                }));

        buttonMenosTextShadowRadius.setOnTouchListener(new RepeatListener(400, 1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = seekBarFontShadowRadius.getProgress();
                        if (progress > 0) {
                            progress--;
                            seekBarFontShadowRadius.setProgress(progress);
                        }
                    }
                }));

        buttonMaisTextShadowPosX = rootView.findViewById(R.id.buttonMaisTextShadowPosX);
        buttonMenosTextShadowPosX = rootView.findViewById(R.id.buttonMenosTextShadowPosX);

        buttonMaisTextShadowPosX.setOnTouchListener(new RepeatListener(400, 1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = seekBarFontShadowPosX.getProgress();
                        if (progress < seekBarFontShadowPosX.getMax()) {
                            progress++;
                            seekBarFontShadowPosX.setProgress(progress);
                        }
                    }
                }));

        buttonMenosTextShadowPosX.setOnTouchListener(new RepeatListener(400, 1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = seekBarFontShadowPosX.getProgress();
                        // The lower bound is 0, which for the offset bars means an offset of -100.
                        if (progress > 0) {
                            progress--;
                            seekBarFontShadowPosX.setProgress(progress);
                        }
                    }
                }));

        buttonMaisTextShadowPosY = rootView.findViewById(R.id.buttonMaisTextShadowPosY);
        buttonMenosTextShadowPosY = rootView.findViewById(R.id.buttonMenosTextShadowPosY);

        buttonMaisTextShadowPosY.setOnTouchListener(new RepeatListener(400, 1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = seekBarFontShadowPosY.getProgress();
                        if (progress < seekBarFontShadowPosY.getMax()) {
                            progress++;
                            seekBarFontShadowPosY.setProgress(progress);
                        }
                    }
                }));

        buttonMenosTextShadowPosY.setOnTouchListener(new RepeatListener(400, 1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int progress = seekBarFontShadowPosY.getProgress();
                        if (progress > 0) {
                            progress--;
                            seekBarFontShadowPosY.setProgress(progress);
                        }
                    }
                }));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both casts throw ClassCastException if the host activity is not an
        // AppCompatActivityBackground or the selection is not a Texto.
        background = ((AppCompatActivityBackground) getActivity()).getBackground();
        elementoSel = (Texto) background.getElementoSel();

        // A setProgress that changes the value fires the listener attached in onCreateView, so the
        // element gets the value back; for the offsets, what gets written back is the rounded
        // value.
        seekBarFontShadowRadius.setProgress(elementoSel.getShadowRadius());
        // Math.round turns the float offset into an int progress. For example, an offset of -12.4
        // gives 87.6, which rounds to progress 88 and maps back to -12.
        seekBarFontShadowPosY.setProgress(Math.round(elementoSel.getShadowPosY() + 100));
        seekBarFontShadowPosX.setProgress(Math.round(elementoSel.getShadowPosX() + 100));
    }
}
