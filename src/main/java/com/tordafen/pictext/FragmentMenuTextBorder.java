/*
 * Lets the user change the border size of the selected text with a seek bar and a pair of plus and
 * minus buttons. The bar is the only path into the text: the buttons just move its progress, and
 * its change listener passes each new value to the Texto that onResume takes from the activity's
 * Background. onResume also loads the text's current border size into the bar.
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

// borda do texto
public class FragmentMenuTextBorder extends Fragment
{
    /**
     * Text that receives border changes; it stays null until onResume runs, so the listeners below
     * rely on onResume having run first.
     */
    private Texto elementoSel;
    private Background background;
    private SeekBar seekBarFontBorder;
    private Button buttonMaisTextBorder, buttonMenosTextBorder;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // referência a intefase XML do fragmento
        View rootView = inflater.inflate(R.layout.layout_menu_text_border, container, false);

        // referência a seekBar (texto borda)
        seekBarFontBorder = rootView.findViewById(R.id.seekBarFontBorderSize);

        // Android also calls this listener for progress set from code, so the plus and minus
        // buttons and onResume all reach setBorderSize through it, whatever fromUser says.
        seekBarFontBorder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // seta o tamanho da borda do texto
                elementoSel.setBorderSize(progress);
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // referência do botão "+" (borda do texto)
        buttonMaisTextBorder = rootView.findViewById(R.id.buttonMaisTextSize);

        // referência do botão "-" (borda do texto)
        buttonMenosTextBorder = rootView.findViewById(R.id.buttonMenosTextSize);


        // RepeatListener gets the click listener below, and each call of that listener moves the
        // bar up one step.
        buttonMaisTextBorder.setOnTouchListener(new RepeatListener(
                400, 1, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int progress = seekBarFontBorder.getProgress();

                // Caps the value at the bar's maximum, so a press there changes nothing.
                if (progress < seekBarFontBorder.getMax())
                    seekBarFontBorder.setProgress(++progress);
            }
        }));


        buttonMenosTextBorder.setOnTouchListener(new RepeatListener(
                400, 1, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int progress = seekBarFontBorder.getProgress();

                // Stops at zero: from 1 a press sets 0, and from 0 it does nothing.
                if (progress > 0)
                    seekBarFontBorder.setProgress(--progress);
            }
        }));


        return rootView;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // The hosting activity must be an AppCompatActivityBackground and the selected element a
        // Texto, or these casts throw ClassCastException.
        background = ((AppCompatActivityBackground) getActivity()).getBackground();
        // elementoSel is assigned before setProgress below because that call can reach
        // onProgressChanged, which uses it; the float size is rounded for the integer bar, so a
        // border of 2.6 shows as 3.
        elementoSel = (Texto) background.getElementoSel();

        // define então o tamanho da borda do texto
        seekBarFontBorder.setProgress(Math.round(elementoSel.getBorderSize()));
    }
}
