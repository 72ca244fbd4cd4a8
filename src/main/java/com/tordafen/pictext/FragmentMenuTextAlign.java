/*
 * Lets the user choose a horizontal alignment (left, center, right, justify) and a vertical
 * alignment (top, center, bottom) for the selected text element. Each option is a button whose
 * bottom icon has a plain and a selected variant. onCreateView loads all fourteen drawables and
 * wires the seven buttons; onResume reads the element's current alignments and repaints the icons
 * to match. A click stores the new alignment on the element and swaps icons so that, after it,
 * only the chosen button in its group shows the selected variant. The horizontal and vertical
 * groups are independent: a click in one group never touches the other group's icons.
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

public class FragmentMenuTextAlign extends Fragment {

    /**
     * Drawables in plain/selected pairs, one pair per horizontal alignment. The Sel variant marks
     * the active option and the plain one marks the inactive options.
     */
    Drawable leftAlign, leftAlignSel, centerAlign, centerAlignSel, rightAlign, rightAlignSel, justifyAlign, justifyAlignSel;
    /**
     * Plain/selected drawable pairs for the three vertical alignments, used the same way as the
     * horizontal ones.
     */
    Drawable topAlign, topAlignSel, centerVerticalAlign, centerVerticalAlignSel, bottomAlign, bottomAlignSel;
    /**
     * The four horizontal buttons, whose icons are always rewritten together so their look stays
     * consistent.
     */
    Button buttonAlignTextLeft, buttonAlignTextCenter, buttonAlignTextRight, buttonAlignTextJustify;
    /**
     * The three vertical buttons, updated as a separate group from the horizontal ones.
     */
    Button buttonAlignTextTop, buttonAlignTextCenterVertical, buttonAlignTextBottom;
    private Background background;
    /**
     * Assigned in onResume, so the click listeners depend on the fragment having resumed before a
     * button is pressed.
     */
    private Texto elementoSel;

    public FragmentMenuTextAlign() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_menu_text_align, container, false);

        // The activity serves as the Context for loading. Each drawable is loaded once per view
        // creation and the same instance is reused by every icon swap.
        leftAlign = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_left);
        leftAlignSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_left_sel);

        centerAlign = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_center);
        centerAlignSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_center_sel);

        rightAlign = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_right);
        rightAlignSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_right_sel);

        justifyAlign = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_justify);
        justifyAlignSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_justify_sel);

        topAlign = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_top);
        topAlignSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_top_sel);

        centerVerticalAlign = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_center_vertical);
        centerVerticalAlignSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_center_vertical_sel);

        bottomAlign = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_bottom);
        bottomAlignSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_align_text_bottom_sel);

        buttonAlignTextLeft = view.findViewById(R.id.buttonAlignTextLeft);
        buttonAlignTextCenter = view.findViewById(R.id.buttonAlignTextCenter);
        buttonAlignTextRight = view.findViewById(R.id.buttonAlignTextRight);
        buttonAlignTextJustify = view.findViewById(R.id.buttonAlignTextJustify);

        buttonAlignTextTop = view.findViewById(R.id.buttonAlignTextTop);
        buttonAlignTextCenterVertical = view.findViewById(R.id.buttonAlignTextCenterVertical);
        buttonAlignTextBottom = view.findViewById(R.id.buttonAlignTextBottom);

        // Passing null for left, top and right with the icon last places the icon below the button
        // text at its intrinsic size and clears the other three slots.
        buttonAlignTextLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicking the option that is already active does nothing, which skips a redundant
                // setAlignText and four icon writes.
                if(elementoSel.getAlignText() != Texto.ALIGN_TEXT_LEFT) {

                    elementoSel.setAlignText(Texto.ALIGN_TEXT_LEFT);

                    // The left button gets its selected icon and center, right and justify get
                    // plain ones, so left is the only highlighted horizontal option.
                    buttonAlignTextLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, null, leftAlignSel);
                    buttonAlignTextCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerAlign);
                    buttonAlignTextRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, rightAlign);
                    buttonAlignTextJustify.setCompoundDrawablesWithIntrinsicBounds(null, null, null, justifyAlign);
                }
            }
        });

        buttonAlignTextCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern as left: store CENTER, then highlight only the center button among
                // the four horizontal ones.
                if(elementoSel.getAlignText() != Texto.ALIGN_TEXT_CENTER) {
                    elementoSel.setAlignText(Texto.ALIGN_TEXT_CENTER);

                    buttonAlignTextLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, null, leftAlign);
                    buttonAlignTextCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerAlignSel);
                    buttonAlignTextRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, rightAlign);
                    buttonAlignTextJustify.setCompoundDrawablesWithIntrinsicBounds(null, null, null, justifyAlign);
                }
            }
        });

        buttonAlignTextRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same guard and repaint for RIGHT; only rightAlignSel is used, and the other
                // three buttons go back to plain.
                if(elementoSel.getAlignText() != Texto.ALIGN_TEXT_RIGHT) {
                    elementoSel.setAlignText(Texto.ALIGN_TEXT_RIGHT);

                    buttonAlignTextLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, null, leftAlign);
                    buttonAlignTextCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerAlign);
                    buttonAlignTextRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, rightAlignSel);
                    buttonAlignTextJustify.setCompoundDrawablesWithIntrinsicBounds(null, null, null, justifyAlign);
                }
            }
        });

        buttonAlignTextJustify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same guard and repaint for JUSTIFY; justify is highlighted and the vertical
                // buttons are left untouched.
                if(elementoSel.getAlignText() != Texto.ALIGN_TEXT_JUSTIFY) {
                    elementoSel.setAlignText(Texto.ALIGN_TEXT_JUSTIFY);

                    buttonAlignTextLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, null, leftAlign);
                    buttonAlignTextCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerAlign);
                    buttonAlignTextRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, rightAlign);
                    buttonAlignTextJustify.setCompoundDrawablesWithIntrinsicBounds(null, null, null, justifyAlignSel);
                }
            }
        });


        buttonAlignTextTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Vertical clicks check and set the separate vertical alignment value and repaint
                // only the three vertical buttons. The horizontal highlight is kept.
                if(elementoSel.getAlignTextVertical() != Texto.VERTICAL_ALIGN_TEXT_TOP) {
                    elementoSel.setAlignTextVertical(Texto.VERTICAL_ALIGN_TEXT_TOP);

                    buttonAlignTextTop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, topAlignSel);
                    buttonAlignTextCenterVertical.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerVerticalAlign);
                    buttonAlignTextBottom.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bottomAlign);
                }
            }
        });

        buttonAlignTextCenterVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern for vertical center; the top and bottom buttons revert to plain
                // icons.
                if(elementoSel.getAlignTextVertical() != Texto.VERTICAL_ALIGN_TEXT_CENTER) {
                    elementoSel.setAlignTextVertical(Texto.VERTICAL_ALIGN_TEXT_CENTER);

                    buttonAlignTextTop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, topAlign);
                    buttonAlignTextCenterVertical.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerVerticalAlignSel);
                    buttonAlignTextBottom.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bottomAlign);
                }
            }
        });

        buttonAlignTextBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern for bottom; after this click only the bottom button shows its
                // selected icon.
                if(elementoSel.getAlignTextVertical() != Texto.VERTICAL_ALIGN_TEXT_BOTTOM) {
                    elementoSel.setAlignTextVertical(Texto.VERTICAL_ALIGN_TEXT_BOTTOM);

                    buttonAlignTextTop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, topAlign);
                    buttonAlignTextCenterVertical.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerVerticalAlign);
                    buttonAlignTextBottom.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bottomAlignSel);
                }
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The hosting activity must be an AppCompatActivityBackground, or this cast throws. The
        // selection is reread on each resume, so the icons match whatever text element is selected
        // now.
        background = ((AppCompatActivityBackground) getActivity()).getBackground();

        // The selected element must be a Texto for this cast to succeed.
        elementoSel = (Texto) background.getElementoSel();

        // Trace: if the element holds ALIGN_TEXT_RIGHT, only the third branch runs, giving right
        // its Sel icon and left, center and justify plain ones. If the value matches none of the
        // four constants, no branch runs and the horizontal icons keep their current state.
        int alignText = elementoSel.getAlignText();

        if(alignText == Texto.ALIGN_TEXT_LEFT) {
            buttonAlignTextLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, null, leftAlignSel);
            buttonAlignTextCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerAlign);
            buttonAlignTextRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, rightAlign);
            buttonAlignTextJustify.setCompoundDrawablesWithIntrinsicBounds(null, null, null, justifyAlign);
        } else if(alignText == Texto.ALIGN_TEXT_CENTER) {
            buttonAlignTextLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, null, leftAlign);
            buttonAlignTextCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerAlignSel);
            buttonAlignTextRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, rightAlign);
            buttonAlignTextJustify.setCompoundDrawablesWithIntrinsicBounds(null, null, null, justifyAlign);
        } else if(alignText == Texto.ALIGN_TEXT_RIGHT) {
            buttonAlignTextLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, null, leftAlign);
            buttonAlignTextCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerAlign);
            buttonAlignTextRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, rightAlignSel);
            buttonAlignTextJustify.setCompoundDrawablesWithIntrinsicBounds(null, null, null, justifyAlign);
        } else if(alignText == Texto.ALIGN_TEXT_JUSTIFY) {
            buttonAlignTextLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, null, leftAlign);
            buttonAlignTextCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerAlign);
            buttonAlignTextRight.setCompoundDrawablesWithIntrinsicBounds(null, null, null, rightAlign);
            buttonAlignTextJustify.setCompoundDrawablesWithIntrinsicBounds(null, null, null, justifyAlignSel);
        }

        // Synced independently of the horizontal group. For example, VERTICAL_ALIGN_TEXT_BOTTOM
        // gives bottom bottomAlignSel and top and center plain icons, while an unmatched value
        // leaves all three unchanged.
        int alignTextVertical = elementoSel.getAlignTextVertical();
        if(alignTextVertical == Texto.VERTICAL_ALIGN_TEXT_TOP) {
            buttonAlignTextTop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, topAlignSel);
            buttonAlignTextCenterVertical.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerVerticalAlign);
            buttonAlignTextBottom.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bottomAlign);
        } else if(alignTextVertical == Texto.VERTICAL_ALIGN_TEXT_CENTER) {
            buttonAlignTextTop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, topAlign);
            buttonAlignTextCenterVertical.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerVerticalAlignSel);
            buttonAlignTextBottom.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bottomAlign);
        } else if(alignTextVertical == Texto.VERTICAL_ALIGN_TEXT_BOTTOM) {
            buttonAlignTextTop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, topAlign);
            buttonAlignTextCenterVertical.setCompoundDrawablesWithIntrinsicBounds(null, null, null, centerVerticalAlign);
            buttonAlignTextBottom.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bottomAlignSel);
        }

    }

}
