/*
 * Toggles bold, italic and underline on the selected text element with three buttons whose bottom
 * drawable shows whether each style is on. onCreateView binds the buttons and loads a plain and a
 * selected icon for each style. onResume fetches the selected element from the activity's
 * Background, attaches the click handlers and sets each icon from the element's current state. The
 * handlers read the state from the element rather than from the icon, flip it, and then swap the
 * icon to match.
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

import com.mp3apps.pictext.R;

public class FragmentMenuTextStyle extends Fragment {
    private Background background;
    private Texto elementoSel;


    /**
     * A plain and a selected icon per style, loaded once per created view and shared by the click
     * handlers and the refresh in onResume.
     */
    Drawable negrito, negritoSel, italico, italicoSel, sublinhado, sublinhadoSel;
    Button buttonStyleTextNegrito, buttonStyleTextItalico, buttonStyleTextSublinhado;


    public FragmentMenuTextStyle() {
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
        View rootView = inflater.inflate(R.layout.layout_menu_text_style, container, false);

        negrito = ContextCompat.getDrawable(getActivity(), R.drawable.ic_negrito);
        negritoSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_negrito_sel);
        italico = ContextCompat.getDrawable(getActivity(), R.drawable.ic_italico);
        italicoSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_italico_sel);
        sublinhado = ContextCompat.getDrawable(getActivity(), R.drawable.ic_sublinhado);
        sublinhadoSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_sublinhado_sel);

        buttonStyleTextNegrito = rootView.findViewById(R.id.buttonStyleTextNegrito);
        buttonStyleTextItalico = rootView.findViewById(R.id.buttonStyleTextItalico);
        buttonStyleTextSublinhado = rootView.findViewById(R.id.buttonStyleTextSublinhado);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The casts throw ClassCastException if the host activity is not an
        // AppCompatActivityBackground or the selection is not a Texto.
        background = ((AppCompatActivityBackground) getActivity()).getBackground();
        elementoSel = (Texto) background.getElementoSel();

        // Handlers are attached here rather than in onCreateView and replace the previous ones on
        // each resume. They read elementoSel at click time, so they act on the element fetched by
        // the latest resume.
        buttonStyleTextNegrito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State comes from the element: for example, a click while bold is on turns it off
                // and shows the plain icon.
                if (elementoSel.getIsNegrito()) {
                    elementoSel.setNegrito(false);
                    // The fourth argument is the bottom drawable, so the icon sits below the
                    // button text while left, top and right stay empty.
                    buttonStyleTextNegrito.setCompoundDrawablesWithIntrinsicBounds(null, null, null, negrito);
                } else {
                    elementoSel.setNegrito(true);
                    buttonStyleTextNegrito.setCompoundDrawablesWithIntrinsicBounds(null, null, null, negritoSel);
                }
            }
        });

        buttonStyleTextItalico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elementoSel.getIsItalico()) {
                    elementoSel.setItalico(false);
                    buttonStyleTextItalico.setCompoundDrawablesWithIntrinsicBounds(null, null, null, italico);
                } else {
                    elementoSel.setItalico(true);
                    buttonStyleTextItalico.setCompoundDrawablesWithIntrinsicBounds(null, null, null, italicoSel);
                }

            }
        });

        buttonStyleTextSublinhado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elementoSel.getIsSublinhado()) {
                    elementoSel.setSublinhado(false);
                    buttonStyleTextSublinhado.setCompoundDrawablesWithIntrinsicBounds(null, null, null, sublinhado);
                } else {
                    elementoSel.setSublinhado(true);
                    buttonStyleTextSublinhado.setCompoundDrawablesWithIntrinsicBounds(null, null, null, sublinhadoSel);
                }
            }
        });


        // Each button shows the icon of the style's current state, so a view reused after a
        // toggle shows no stale icon.
        if (elementoSel.getIsNegrito()) {
            buttonStyleTextNegrito.setCompoundDrawablesWithIntrinsicBounds(null, null, null, negritoSel);

        } else {
            buttonStyleTextNegrito.setCompoundDrawablesWithIntrinsicBounds(null, null, null, negrito);
        }

        if (elementoSel.getIsItalico()) {
            buttonStyleTextItalico.setCompoundDrawablesWithIntrinsicBounds(null, null, null, italicoSel);
        } else {
            buttonStyleTextItalico.setCompoundDrawablesWithIntrinsicBounds(null, null, null, italico);
        }

        if (elementoSel.getIsSublinhado()) {
            buttonStyleTextSublinhado.setCompoundDrawablesWithIntrinsicBounds(null, null, null, sublinhadoSel);
        } else {
            buttonStyleTextSublinhado.setCompoundDrawablesWithIntrinsicBounds(null, null, null, sublinhado);
        }
    }


}
