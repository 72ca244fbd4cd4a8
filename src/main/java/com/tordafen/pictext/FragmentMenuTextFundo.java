/*
 * Edits how the background behind the selected text is drawn: four buttons choose the background
 * type, and a seek bar with plus and minus buttons sets its padding. Every control writes straight
 * to the Texto that onResume fetches from the activity's Background, so onResume must run before
 * any control is used. Each type button stores its type and then redraws all four icons, so the
 * chosen one shows its selected drawable and the rest their normal one. onResume reloads the
 * padding and the icons from the text, so the panel matches the element that is selected when it
 * comes back into view.
 */
package com.tordafen.pictext;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.mp3apps.pictext.R;

// Fragmento de fundo do texto
public class FragmentMenuTextFundo extends Fragment
{
    // elementos
    private Texto elementoSel;
    /**
     * Editing tool held by the activity; in this class it is used only to fetch the selected
     * element.
     */
    private Background background;
    // ícones das opções de fundo (normal e selecionado)
    private Drawable fundoVazio, fundoVazioSel,
            fundoSomente, fundoSomenteSel,
            fundoSomenteLinha, fundoSomenteLinhaSel,
            fundoCompleto, fundoCompletoSel;
    // padding do fundo do texto
    private SeekBar seekBarPaddingFundoTexto;
    // botão de aumentar/diminuir o padding do fundo do texto
    private Button buttonMaisFundo, buttonMenosFundo;
    // botões das opções de fundo
    private Button buttonFundoTextoVazio, buttonFundoTextoSomente,
            buttonFundoTextoSomenteLinha, buttonFundoTextoCompleto;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // referência a intefase XML do fragmento
        View rootView = inflater.inflate(R.layout.layout_menu_text_fundo, container, false);

        // obtêm referências aos drawables
        fundoVazio = ContextCompat.getDrawable(getActivity(), R.drawable.ic_fundo_texto_vazio);
        // Each option has a normal and a selected icon, loaded once for each created view and then
        // swapped onto the buttons instead of being loaded on every click.
        fundoVazioSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_fundo_texto_vazio_sel);
        fundoSomente = ContextCompat.getDrawable(getActivity(), R.drawable.ic_fundo_texto_somente);
        fundoSomenteSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_fundo_texto_somente_sel);
        fundoSomenteLinha = ContextCompat.getDrawable(getActivity(), R.drawable.ic_fundo_texto_somente_linha);
        fundoSomenteLinhaSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_fundo_texto_somente_linha_sel);
        fundoCompleto = ContextCompat.getDrawable(getActivity(), R.drawable.ic_fundo_texto_completo);
        fundoCompletoSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_fundo_texto_completo_sel);


        // referência aos botões
        buttonFundoTextoVazio = rootView.findViewById(R.id.buttonFundoTextoVazio);
        buttonFundoTextoSomente = rootView.findViewById(R.id.buttonFundoTextoSomente);
        buttonFundoTextoSomenteLinha = rootView.findViewById(R.id.buttonFundoTextoSomenteLinha);
        buttonFundoTextoCompleto = rootView.findViewById(R.id.buttonFundoTextoCompleto);
        buttonMaisFundo = rootView.findViewById(R.id.buttonMaisFundo);
        buttonMenosFundo = rootView.findViewById(R.id.buttonMenosFundo);


        // define o comportamento de cada botão (tipos de fundo: 0 vazio, 1 somente, 3 somente linha, 2 completo)
        buttonFundoTextoVazio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stores the type first, then rewrites all four icons so no earlier highlight
                // remains; the three listeners below follow the same pattern.
                elementoSel.setTipoFundo(Texto.FUNDO_TEXTO_NONE);
                // The fourth argument of setCompoundDrawablesWithIntrinsicBounds is the bottom
                // slot, so the icon sits under the button label, and null clears the other three
                // sides.
                buttonFundoTextoVazio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoVazioSel);
                buttonFundoTextoSomente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomente);
                buttonFundoTextoSomenteLinha.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomenteLinha);
                buttonFundoTextoCompleto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoCompleto);
            }
        });


        // Chooses FUNDO_TEXTO_SOMENTE and highlights only this button.
        buttonFundoTextoSomente.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                elementoSel.setTipoFundo(Texto.FUNDO_TEXTO_SOMENTE);
                buttonFundoTextoVazio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoVazio);
                buttonFundoTextoSomente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomenteSel);
                buttonFundoTextoSomenteLinha.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomenteLinha);
                buttonFundoTextoCompleto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoCompleto);
            }
        });


        // Chooses FUNDO_TEXTO_SOMENTE_LINHA and highlights only this button.
        buttonFundoTextoSomenteLinha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                elementoSel.setTipoFundo(Texto.FUNDO_TEXTO_SOMENTE_LINHA);
                buttonFundoTextoVazio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoVazio);
                buttonFundoTextoSomente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomente);
                buttonFundoTextoSomenteLinha.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomenteLinhaSel);
                buttonFundoTextoCompleto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoCompleto);
            }
        });


        // Chooses FUNDO_TEXTO_COMPLETO and highlights only this button.
        buttonFundoTextoCompleto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                elementoSel.setTipoFundo(Texto.FUNDO_TEXTO_COMPLETO);
                buttonFundoTextoVazio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoVazio);
                buttonFundoTextoSomente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomente);
                buttonFundoTextoSomenteLinha.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomenteLinha);
                buttonFundoTextoCompleto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoCompletoSel);
            }
        });


        // referência a seekBar (padding do fundo)
        seekBarPaddingFundoTexto = rootView.findViewById(R.id.seekBarPaddingFundoTexto);

        // Android also calls this for progress set from code, so the plus and minus buttons and
        // onResume all reach setPaddingFundo through this one listener.
        seekBarPaddingFundoTexto.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // seta o padding do fundo do texto
                elementoSel.setPaddingFundo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {}
        });


        // RepeatListener gets the click listener below, and each call of that listener raises the
        // padding by one step.
        buttonMaisFundo.setOnTouchListener(new RepeatListener(
                400, 10, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int progress = seekBarPaddingFundoTexto.getProgress();

                // Stays within the bar's maximum: at the maximum the press is ignored.
                if (progress < seekBarPaddingFundoTexto.getMax())
                    seekBarPaddingFundoTexto.setProgress(++progress);
            }
        }));


        buttonMenosFundo.setOnTouchListener(new RepeatListener(
                400, 10, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int progress = seekBarPaddingFundoTexto.getProgress();

                // Never goes below zero: from 3 a press sets 2, and from 0 it does nothing.
                if (progress > 0)
                    seekBarPaddingFundoTexto.setProgress(--progress);
            }
        }));


        return rootView;
    }


    /**
     * Syncs the controls with the selected text each time the fragment resumes, because the views
     * built in onCreateView hold only what the layout and the last clicks set.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // The activity must be an AppCompatActivityBackground and the selected element a Texto, or
        // these casts throw; elementoSel is assigned before setProgress because that call can
        // trigger onProgressChanged, which writes the padding back to the text.
        background = ((AppCompatActivityBackground) getActivity()).getBackground();
        // em conjunto, referência ao elemento selecionado
        elementoSel = (Texto) background.getElementoSel();

        // define então o padding do fundo do texto
        seekBarPaddingFundoTexto.setProgress(elementoSel.getPaddingFundo());

        // destaca o botão do tipo de fundo atual
        if (elementoSel.getTipoFundo() == Texto.FUNDO_TEXTO_NONE)
        {
            // These branches repeat the icon sets of the click handlers but do not call
            // setTipoFundo; if the type equals none of the four constants, no branch runs and the
            // icons keep whatever they showed before.
            buttonFundoTextoVazio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoVazioSel);
            buttonFundoTextoSomente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomente);
            buttonFundoTextoSomenteLinha.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomenteLinha);
            buttonFundoTextoCompleto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoCompleto);
        }
        else if (elementoSel.getTipoFundo() == Texto.FUNDO_TEXTO_SOMENTE)
        {
            buttonFundoTextoVazio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoVazio);
            buttonFundoTextoSomente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomenteSel);
            buttonFundoTextoSomenteLinha.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomenteLinha);
            buttonFundoTextoCompleto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoCompleto);
        }
        else if (elementoSel.getTipoFundo() == Texto.FUNDO_TEXTO_SOMENTE_LINHA)
        {
            buttonFundoTextoVazio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoVazio);
            buttonFundoTextoSomente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomente);
            buttonFundoTextoSomenteLinha.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomenteLinhaSel);
            buttonFundoTextoCompleto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoCompleto);
        }
        else if (elementoSel.getTipoFundo() == Texto.FUNDO_TEXTO_COMPLETO)
        {
            buttonFundoTextoVazio.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoVazio);
            buttonFundoTextoSomente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomente);
            buttonFundoTextoSomenteLinha.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoSomenteLinha);
            buttonFundoTextoCompleto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, fundoCompletoSel);
        }
    }
}
