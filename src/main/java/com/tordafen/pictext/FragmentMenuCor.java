/*
 * Edits one colour target chosen by corEditSel (text, text background, text border or shadow,
 * image border or the canvas background) from a bottom-bar menu that has a colour picker, solid,
 * linear and radial type buttons, and gradient stop lists. onResume reads the activity's
 * Background and its selected element, shows the panel for tipoCorSel, seeds the picker from the
 * model and attaches every listener. Those listeners write straight into the Texto, Imagem or
 * Background object. A single stop is edited in a second instance of this class, which
 * openMenuCorGradiente places in barraInferior under the tag fragmentMenuCorGradiente and on the
 * back stack. That instance gets its mode, target and stop index through the setters before it
 * resumes, and popping it brings back the list instance, whose onResume reloads the stops from the
 * model.
 */
package com.tordafen.pictext;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.mp3apps.pictext.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance must be configured with setTipoCorEdit, setCorEdit and, for stop editing,
 * setIndexCorGradienteAtual before it resumes. The host activity is cast to
 * AppCompatActivityBackground in onCreateView, onResume and onDestroyView, so a host of any other
 * type makes those casts throw ClassCastException.
 */
public class FragmentMenuCor extends Fragment {

    /**
     * Element selected in the Background, read again on every onResume. textoSel and imagemSel are
     * typed views of it, and the one that does not match the runtime type stays null, so text
     * codes in corEditSel need a Texto selection and the image-border code needs an Imagem
     * selection.
     */
    private Elemento elementoSel;
    private Background background;

    private Texto textoSel;
    private Imagem imagemSel;

    private LinearLayout llContButtonsTipoCor;
    private RelativeLayout rlContCorUnica, rlContCorGradienteLinear, rlContCorGradienteRadial;

    private ColorPickerView colorPickerCor;
    private Button buttonCorSolida, buttonCorLinearGradiente, buttonCorRadialGradiente;
    private Button buttonRemoveCorGradiente, buttonAddCorGradienteLinear, buttonAddCorGradienteRadial;
    private Switch switchOrientationLinearGradient;
    private SeekBar seekBarTamanhoGradienteRadial;

    private LinearLayout llContColorsLinearGradiente, llContColorsRadialGradiente;

    /**
     * Plain and selected icons for the three type buttons. The selected icon is drawn below the
     * button of the active type and the other two buttons get their plain icon.
     */
    private Drawable drawableCorSolida, drawableCorGradienteLinear, drawableCorGradienteRadial;
    private Drawable drawableCorSolidaSel, drawableCorGradienteLinearSel, drawableCorGradienteRadialSel;
    /**
     * The activity's fragment manager, shared by the list instance and the stop editor. Through it
     * the editor can find the list instance by tag and pop back to it.
     */
    public FragmentManager fm;

    /**
     * Which panel is shown and what the picker edits, as a CorEdit.TIPO_COR_EDIT_SEL_* code. 0 =
     * picker only, with no type buttons. 1 = solid color. 2 = list of linear gradient stops. 3 =
     * list of radial gradient stops. 4 = editing one linear stop. 5 = editing one radial stop.
     */
    private int tipoCorSel;
    // Which colour is edited, as a CorEdit.EDIT_COR_* code
    private int corEditSel;
    /**
     * Position in coresGradienteAtual of the stop edited in modes 4 and 5. It is zero unless
     * openMenuCorGradiente sets it or the saved bundle restores it.
     */
    private int indexCorGradienteAtual;

    /**
     * Stop colours being shown. Each load reassigns this field to the list returned by the model's
     * getter, so add, set and remove act on that object before it is passed back to the matching
     * setter.
     */
    private List<Integer> coresGradienteAtual = new ArrayList<>();
    /**
     * Fallback stops, used when the target has no stops yet.
     */
    private List<Integer> coresGradientePad = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getActivity().getSupportFragmentManager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((AppCompatActivityBackground) getActivity()).normalBarraInferior();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_menu_cor, container, false);

        ((AppCompatActivityBackground) getActivity()).expandBarraInferior();

        // Cleared first because the field keeps its list across view recreation; without this,
        // each new view would append four more defaults.
        coresGradientePad.clear();
        coresGradientePad.add(Color.RED);
        coresGradientePad.add(Color.YELLOW);
        coresGradientePad.add(Color.GREEN);
        coresGradientePad.add(Color.BLUE);

        // Icons are loaded once per view so that the click handlers can swap them without
        // reloading.
        drawableCorSolida = ContextCompat.getDrawable(getActivity(), R.drawable.ic_cor_solida);
        drawableCorGradienteLinear = ContextCompat.getDrawable(getActivity(), R.drawable.ic_gradiente_linear);
        drawableCorGradienteRadial = ContextCompat.getDrawable(getActivity(), R.drawable.ic_gradiente_radial);

        drawableCorSolidaSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_cor_solida_sel);
        drawableCorGradienteLinearSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_gradiente_linear_sel);
        drawableCorGradienteRadialSel = ContextCompat.getDrawable(getActivity(), R.drawable.ic_gradiente_radial_sel);

        // Every later method uses these view references, so onResume and the loaders must not run
        // before this method.
        colorPickerCor = view.findViewById(R.id.colorPickerCor);
        buttonCorSolida = view.findViewById(R.id.buttonCorSolida);
        buttonCorLinearGradiente = view.findViewById(R.id.buttonCorLinearGradiente);
        buttonCorRadialGradiente = view.findViewById(R.id.buttonCorRadialGradiente);

        rlContCorUnica = view.findViewById(R.id.rlContCorUnica);
        rlContCorGradienteLinear = view.findViewById(R.id.rlContCorGradienteLinear);
        rlContCorGradienteRadial = view.findViewById(R.id.rlContCorGradienteRadial);

        switchOrientationLinearGradient = view.findViewById(R.id.switchOrientationLinearGradient);
        seekBarTamanhoGradienteRadial = view.findViewById(R.id.seekBarTamanhoGradienteRadial);

        llContColorsLinearGradiente = view.findViewById(R.id.llContColorsLinearGradiente);
        llContColorsRadialGradiente = view.findViewById(R.id.llContColorsRadialGradiente);

        llContButtonsTipoCor = view.findViewById(R.id.llContButtonsTipoCor);

        buttonRemoveCorGradiente = view.findViewById(R.id.buttonRemoveCorGradiente);
        buttonAddCorGradienteLinear = view.findViewById(R.id.buttonAddCorGradienteLinear);
        buttonAddCorGradienteRadial = view.findViewById(R.id.buttonAddCorGradienteRadial);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        background = ((AppCompatActivityBackground) getActivity()).getBackground();
        elementoSel = background.getElementoSel();

        // At most one of these two is non-null; both are null for any other element type.
        textoSel = elementoSel instanceof Texto ? (Texto) elementoSel : null;
        imagemSel = elementoSel instanceof Imagem ? (Imagem) elementoSel : null;

        // Panel visibility depends on the mode. In modes 0, 4 and 5 the type buttons are hidden, so
        // a stop editor shows only the picker. Modes 2 and 3 also rebuild their stop lists here.
        if (tipoCorSel == CorEdit.TIPO_COR_EDIT_SEL_SOLID_ONLY) {
            llContButtonsTipoCor.setVisibility(View.GONE);
        } else if (tipoCorSel == CorEdit.TIPO_COR_EDIT_SEL_SOLID) {
            llContButtonsTipoCor.setVisibility(View.VISIBLE);
            rlContCorUnica.setVisibility(View.VISIBLE);
            rlContCorGradienteLinear.setVisibility(View.GONE);
            rlContCorGradienteRadial.setVisibility(View.GONE);
            buttonCorSolida.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorSolidaSel);
        } else if (tipoCorSel == CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_LINEAR) {
            llContButtonsTipoCor.setVisibility(View.VISIBLE);
            rlContCorUnica.setVisibility(View.GONE);
            rlContCorGradienteLinear.setVisibility(View.VISIBLE);
            carregarLinearGradiente();
            rlContCorGradienteRadial.setVisibility(View.GONE);
            buttonCorLinearGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteLinearSel);
        } else if (tipoCorSel == CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_RADIAL) {
            llContButtonsTipoCor.setVisibility(View.VISIBLE);
            rlContCorUnica.setVisibility(View.GONE);
            rlContCorGradienteLinear.setVisibility(View.GONE);
            rlContCorGradienteRadial.setVisibility(View.VISIBLE);
            buttonCorRadialGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteRadialSel);
            carregarRadialGradiente();
        } else if (tipoCorSel == CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_LINEAR || tipoCorSel == CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_RADIAL) {
            llContButtonsTipoCor.setVisibility(View.GONE);
        }

        // Seeds the picker from the model for modes 0, 1, 4 and 5. Modes 2 and 3 leave the picker
        // as it is. For text, text-background and background targets, the picker listener has no
        // branch for those modes, so a colour chosen there is not stored.
        if (tipoCorSel == CorEdit.TIPO_COR_EDIT_SEL_SOLID_ONLY) {
            switch (corEditSel) {
                case CorEdit.EDIT_COR_SOMBRA_TEXT:
                    colorPickerCor.setColor(textoSel.getShadowColor(), false);
                    break;
                case CorEdit.EDIT_COR_BORDA_IMAGEM:
                    colorPickerCor.setColor(imagemSel.getBorderColor());
                    break;
            }
        } else if (tipoCorSel == CorEdit.TIPO_COR_EDIT_SEL_SOLID) {
            switch (corEditSel) {
                case CorEdit.EDIT_COR_TEXT:
                    colorPickerCor.setColor(textoSel.getTextColor(), false);
                    break;
                case CorEdit.EDIT_COR_FUNDO_TEXT:
                    colorPickerCor.setColor(textoSel.getFundoColor(), false);
                    break;
                case CorEdit.EDIT_COR_BACKGROUND:
                    colorPickerCor.setColor(background.getCorSolidaBackground(), false);
                    break;
            }
        } else if (tipoCorSel == CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_LINEAR) {
            switch (corEditSel) {
                case CorEdit.EDIT_COR_TEXT:
                    // The stop editor loads its stop list here itself. carregarLinearGradiente and
                    // carregarRadialGradiente run only in the list modes, so without this line
                    // coresGradienteAtual would not be the target's list.
                    coresGradienteAtual = textoSel.getCoresGradienteLinearTexto();
                    break;
                case CorEdit.EDIT_COR_FUNDO_TEXT:
                    coresGradienteAtual = textoSel.getCoresGradienteLinearFundo();
                    break;
                case CorEdit.EDIT_COR_BACKGROUND:
                    coresGradienteAtual = background.getCoresLinearGradienteBackground();
                    break;
            }

            // indexCorGradienteAtual must lie inside the list. openMenuCorGradiente passes either
            // a stop button's position or, after an add, the last index.
            colorPickerCor.setColor(coresGradienteAtual.get(indexCorGradienteAtual), false);

            buttonRemoveCorGradiente.setVisibility(View.VISIBLE);
            // The remove button is made visible only in the two stop-editor modes; the list and
            // solid modes never make it visible here.
            buttonRemoveCorGradiente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A gradient keeps at least two stops. With three or more, the edited stop is
                    // removed and the shorter list is written back; for example, removing index 1
                    // from [red, yellow, green] leaves [red, green].
                    if (coresGradienteAtual.size() > 2) {
                        // indexCorGradienteAtual is an int, so List.remove(int) removes by
                        // position, not the first Integer equal to that number.
                        coresGradienteAtual.remove(indexCorGradienteAtual);

                        switch (corEditSel) {
                            case CorEdit.EDIT_COR_TEXT:
                                textoSel.setCoresGradienteLinearTexto(coresGradienteAtual);
                                break;
                            case CorEdit.EDIT_COR_FUNDO_TEXT:
                                textoSel.setCoresGradienteLinearFundo(coresGradienteAtual);
                                break;
                            case CorEdit.EDIT_COR_BACKGROUND:
                                background.setCoresLinearGradienteBackground(coresGradienteAtual);
                                break;
                        }

                        // Returns to the list instance, whose onResume then rebuilds the stop
                        // buttons from the model.
                        fm.popBackStack();
                    } else {
                        // Only two colors left: fall back to a solid color using the remaining one
                        int indexPri = indexCorGradienteAtual == 0 ? 1 : 0;

                        // The instance tagged fragmentMenuCor is set to solid mode, so after the
                        // pop its onResume shows the solid panel instead of a gradient list.
                        FragmentMenuCor fragmentMenuCor = (FragmentMenuCor) fm.findFragmentByTag("fragmentMenuCor");
                        fragmentMenuCor.setTipoCorEdit(CorEdit.TIPO_COR_EDIT_SEL_SOLID);

                        switch (corEditSel) {
                            case CorEdit.EDIT_COR_TEXT:
                                // The type and the colour are both stored, so the target draws the
                                // kept stop as a plain colour while its stop list is left as it
                                // was.
                                textoSel.setTipoCorTexto(CorEdit.TIPO_COR_EDIT_SEL_SOLID);
                                textoSel.setTextColor(coresGradienteAtual.get(indexPri));
                                break;
                            case CorEdit.EDIT_COR_FUNDO_TEXT:
                                textoSel.setTipoCorFundoTexto(CorEdit.TIPO_COR_EDIT_SEL_SOLID);
                                textoSel.setCorFundo(coresGradienteAtual.get(indexPri));
                                break;
                            case CorEdit.EDIT_COR_BACKGROUND:
                                background.setTipoCorBackground(CorEdit.TIPO_COR_EDIT_SEL_SOLID);
                                background.setCorSolidaBackground(coresGradienteAtual.get(indexPri));
                                break;
                        }

                        fm.popBackStack();
                    }
                }
            });
        } else if (tipoCorSel == CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_RADIAL) {
            switch (corEditSel) {
                case CorEdit.EDIT_COR_TEXT:
                    coresGradienteAtual = textoSel.getCoresGradienteRadialTexto();
                    break;
                case CorEdit.EDIT_COR_FUNDO_TEXT:
                    coresGradienteAtual = textoSel.getCoresGradienteRadialFundo();
                    break;
                case CorEdit.EDIT_COR_BACKGROUND:
                    coresGradienteAtual = background.getCoresRadialGradienteBackground();
                    break;
            }

            colorPickerCor.setColor(coresGradienteAtual.get(indexCorGradienteAtual), false);

            buttonRemoveCorGradiente.setVisibility(View.VISIBLE);
            buttonRemoveCorGradiente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same two-stop floor as the linear editor; only the radial getters and
                    // setters differ.
                    if (coresGradienteAtual.size() > 2) {
                        coresGradienteAtual.remove(indexCorGradienteAtual);

                        switch (corEditSel) {
                            case CorEdit.EDIT_COR_TEXT:
                                textoSel.setCoresGradienteRadialTexto(coresGradienteAtual);
                                break;
                            case CorEdit.EDIT_COR_FUNDO_TEXT:
                                textoSel.setCoresGradienteRadialFundo(coresGradienteAtual);
                                break;
                            case CorEdit.EDIT_COR_BACKGROUND:
                                background.setCoresRadialGradienteBackground(coresGradienteAtual);
                                break;
                        }

                        fm.popBackStack();
                    } else {
                        // Only two colors left: fall back to a solid color using the remaining one
                        int indexPri = indexCorGradienteAtual == 0 ? 1 : 0;

                        switch (corEditSel) {
                            case CorEdit.EDIT_COR_TEXT:
                                textoSel.setTipoCorTexto(CorEdit.TIPO_COR_EDIT_SEL_SOLID);
                                textoSel.setTextColor(coresGradienteAtual.get(indexPri));
                                break;
                            case CorEdit.EDIT_COR_FUNDO_TEXT:
                                textoSel.setTipoCorFundoTexto(CorEdit.TIPO_COR_EDIT_SEL_SOLID);
                                textoSel.setCorFundo(coresGradienteAtual.get(indexPri));
                                break;
                            case CorEdit.EDIT_COR_BACKGROUND:
                                background.setTipoCorBackground(CorEdit.TIPO_COR_EDIT_SEL_SOLID);
                                background.setCorSolidaBackground(coresGradienteAtual.get(indexPri));
                                break;
                        }

                        FragmentMenuCor fragmentMenuCor = (FragmentMenuCor) fm.findFragmentByTag("fragmentMenuCor");
                        fragmentMenuCor.setTipoCorEdit(CorEdit.TIPO_COR_EDIT_SEL_SOLID);

                        fm.popBackStack();
                    }
                }
            });
        }

        // Switching type only changes the type code on the target; the stored solid colour and the
        // stop lists are kept, so switching back shows the earlier values. The picker is then set
        // to the stored solid colour.
        buttonCorSolida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The if statement has no braces, so only the visibility call depends on the
                // condition; every line after it runs on each click.
                if (tipoCorSel != CorEdit.TIPO_COR_EDIT_SEL_SOLID)
                    rlContCorUnica.setVisibility(View.VISIBLE);
                rlContCorGradienteLinear.setVisibility(View.GONE);
                rlContCorGradienteRadial.setVisibility(View.GONE);

                // Must be assigned before the switch below, which stores this code on the target.
                tipoCorSel = CorEdit.TIPO_COR_EDIT_SEL_SOLID;

                switch (corEditSel) {
                    case CorEdit.EDIT_COR_TEXT:
                        textoSel.setTipoCorTexto(tipoCorSel);
                        colorPickerCor.setColor(textoSel.getTextColor());
                        break;
                    case CorEdit.EDIT_COR_FUNDO_TEXT:
                        textoSel.setTipoCorFundoTexto(tipoCorSel);
                        colorPickerCor.setColor(textoSel.getFundoColor());
                        break;
                    case CorEdit.EDIT_COR_BACKGROUND:
                        background.setTipoCorBackground(tipoCorSel);
                        colorPickerCor.setColor(background.getCorSolidaBackground());
                        break;
                }

                // The active type gets its selected icon and the other two get the plain icon, so
                // exactly one button looks selected.
                buttonCorSolida.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorSolidaSel);
                buttonCorLinearGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteLinear);
                buttonCorRadialGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteRadial);
            }
        });
        // Stores the linear type on the target. carregarLinearGradiente then loads or seeds its
        // stops, sets the orientation switch and rebuilds the stop buttons.
        buttonCorLinearGradiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (tipoCorSel != CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_LINEAR)
                    rlContCorGradienteLinear.setVisibility(View.VISIBLE);
                rlContCorUnica.setVisibility(View.GONE);
                rlContCorGradienteRadial.setVisibility(View.GONE);

                tipoCorSel = CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_LINEAR;

                switch (corEditSel) {
                    case CorEdit.EDIT_COR_TEXT:
                        textoSel.setTipoCorTexto(tipoCorSel);
                        break;
                    case CorEdit.EDIT_COR_FUNDO_TEXT:
                        textoSel.setTipoCorFundoTexto(tipoCorSel);
                        break;
                    case CorEdit.EDIT_COR_BACKGROUND:
                        background.setTipoCorBackground(tipoCorSel);
                        break;
                }

                buttonCorSolida.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorSolida);
                buttonCorLinearGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteLinearSel);
                buttonCorRadialGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteRadial);

                carregarLinearGradiente();
            }
        });
        // Radial counterpart of the linear button: it stores the type, swaps the icons and calls
        // carregarRadialGradiente, which also sets the size bar.
        buttonCorRadialGradiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (tipoCorSel != CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_RADIAL)
                    rlContCorGradienteRadial.setVisibility(View.VISIBLE);
                rlContCorUnica.setVisibility(View.GONE);
                rlContCorGradienteLinear.setVisibility(View.GONE);

                tipoCorSel = CorEdit.TIPO_COR_EDIT_SEL_GRADIENTE_RADIAL;

                switch (corEditSel) {
                    case CorEdit.EDIT_COR_TEXT:
                        textoSel.setTipoCorTexto(tipoCorSel);
                        break;
                    case CorEdit.EDIT_COR_FUNDO_TEXT:
                        textoSel.setTipoCorFundoTexto(tipoCorSel);
                        break;
                    case CorEdit.EDIT_COR_BACKGROUND:
                        background.setTipoCorBackground(tipoCorSel);
                        break;
                }

                buttonCorSolida.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorSolida);
                buttonCorLinearGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteLinear);
                buttonCorRadialGradiente.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableCorGradienteRadialSel);

                carregarRadialGradiente();
            }
        });

        // Routes each new colour first by target, then by mode. Solid mode stores the single
        // colour. Modes 4 and 5 replace the edited stop in place and write the whole list back
        // with the setter for that gradient kind. Border and shadow targets take the colour in any
        // mode.
        colorPickerCor.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int corSec) {
                switch (corEditSel) {
                    case CorEdit.EDIT_COR_TEXT:
                        switch (tipoCorSel) {
                            case CorEdit.TIPO_COR_EDIT_SEL_SOLID:
                                textoSel.setTextColor(corSec);
                                break;
                            case CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_LINEAR:
                                coresGradienteAtual.set(indexCorGradienteAtual, corSec);
                                textoSel.setCoresGradienteLinearTexto(coresGradienteAtual);
                                break;
                            case CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_RADIAL:
                                coresGradienteAtual.set(indexCorGradienteAtual, corSec);
                                textoSel.setCoresGradienteRadialTexto(coresGradienteAtual);
                                break;
                        }
                        break;
                    case CorEdit.EDIT_COR_BORDA_TEXT:
                        textoSel.setBorderColor(corSec);
                        break;
                    case CorEdit.EDIT_COR_SOMBRA_TEXT:
                        textoSel.setShadowColor(corSec);
                        break;
                    case CorEdit.EDIT_COR_FUNDO_TEXT:
                        switch (tipoCorSel) {
                            case CorEdit.TIPO_COR_EDIT_SEL_SOLID:
                                textoSel.setCorFundo(corSec);
                                break;
                            case CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_LINEAR:
                                coresGradienteAtual.set(indexCorGradienteAtual, corSec);
                                textoSel.setCoresGradienteLinearFundo(coresGradienteAtual);
                                break;
                            case CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_RADIAL:
                                coresGradienteAtual.set(indexCorGradienteAtual, corSec);
                                textoSel.setCoresGradienteRadialFundo(coresGradienteAtual);
                                break;
                        }
                        break;
                    case CorEdit.EDIT_COR_BORDA_IMAGEM:
                        imagemSel.setBorderColor(corSec);
                        break;
                    case CorEdit.EDIT_COR_BACKGROUND:
                        switch (tipoCorSel) {
                            case CorEdit.TIPO_COR_EDIT_SEL_SOLID:
                                background.setCorSolidaBackground(corSec);
                                break;
                            case CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_LINEAR:
                                coresGradienteAtual.set(indexCorGradienteAtual, corSec);
                                background.setCoresLinearGradienteBackground(coresGradienteAtual);
                                break;
                            case CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_RADIAL:
                                coresGradienteAtual.set(indexCorGradienteAtual, corSec);
                                background.setCoresRadialGradienteBackground(coresGradienteAtual);
                                break;
                        }
                        break;
                }
            }
        });

        // New stops start as yellow and go at the end, and then a stop editor opens on them. With
        // four stops, the new stop gets index 4, that is, size 5 minus one.
        buttonAddCorGradienteLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                coresGradienteAtual.add(Color.YELLOW);

                switch (corEditSel) {
                    case CorEdit.EDIT_COR_TEXT:
                        textoSel.setCoresGradienteLinearTexto(coresGradienteAtual);
                        break;
                    case CorEdit.EDIT_COR_FUNDO_TEXT:
                        textoSel.setCoresGradienteLinearFundo(coresGradienteAtual);
                        break;
                    case CorEdit.EDIT_COR_BACKGROUND:
                        background.setCoresLinearGradienteBackground(coresGradienteAtual);
                        break;
                }

                // The editor is opened after the list has been written back, so the model already
                // holds the new stop when the editor's onResume reads it.
                openMenuCorGradiente(CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_LINEAR, coresGradienteAtual.size() - 1);
            }
        });
        buttonAddCorGradienteRadial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                coresGradienteAtual.add(Color.YELLOW);

                switch (corEditSel) {
                    case CorEdit.EDIT_COR_TEXT:
                        textoSel.setCoresGradienteRadialTexto(coresGradienteAtual);
                        break;
                    case CorEdit.EDIT_COR_FUNDO_TEXT:
                        textoSel.setCoresGradienteRadialFundo(coresGradienteAtual);
                        break;
                    case CorEdit.EDIT_COR_BACKGROUND:
                        background.setCoresRadialGradienteBackground(coresGradienteAtual);
                        break;
                }

                // Same append-then-edit flow for radial stops; the editor opens in the radial stop
                // mode.
                openMenuCorGradiente(CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_RADIAL, coresGradienteAtual.size() - 1);
            }
        });

        // Checked stores horizontal and unchecked stores vertical. carregarLinearGradiente sets
        // the switch from the model with the same mapping.
        switchOrientationLinearGradient.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                switch (corEditSel) {
                    case CorEdit.EDIT_COR_TEXT:
                        textoSel.setOrientationGradienteLinearTexto(b ? CorEdit.ORIENTATION_HORIZONTAL_LINEAR_GRADIENTE : CorEdit.ORIENTATION_VERTICAL_LINEAR_GRADIENTE);
                        break;
                    case CorEdit.EDIT_COR_FUNDO_TEXT:
                        textoSel.setOrientationGradienteLinearFundo(b ? CorEdit.ORIENTATION_HORIZONTAL_LINEAR_GRADIENTE : CorEdit.ORIENTATION_VERTICAL_LINEAR_GRADIENTE);
                        break;
                    case CorEdit.EDIT_COR_BACKGROUND:
                        background.setOrientationLinearGradienteBackground(b ? CorEdit.ORIENTATION_HORIZONTAL_LINEAR_GRADIENTE : CorEdit.ORIENTATION_VERTICAL_LINEAR_GRADIENTE);
                        break;
                }
            }
        });
        // The stored size is progress plus one, so the smallest size is 1 (progress 0), and
        // progress 9 stores 10.
        seekBarTamanhoGradienteRadial.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                switch (corEditSel) {
                    case CorEdit.EDIT_COR_TEXT:
                        textoSel.setTamanhoGradienteRadialTexto(i + 1);
                        break;
                    case CorEdit.EDIT_COR_FUNDO_TEXT:
                        textoSel.setTamanhoGradienteRadialFundo(i + 1);
                        break;
                    case CorEdit.EDIT_COR_BACKGROUND:
                        background.setTamanhoRadialGradienteBackground(i + 1);
                        break;
                }
            }

            // Only progress changes are stored; the start and end of a touch need no handling.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Loads the target's linear stops and orientation into the panel, seeds an empty list with the
     * defaults, and builds one button per stop. It is called from onResume in mode 2 and from the
     * linear type button after the type has been stored on the target.
     */
    private void carregarLinearGradiente() {

        switch (corEditSel) {
            case CorEdit.EDIT_COR_TEXT:
                coresGradienteAtual = textoSel.getCoresGradienteLinearTexto();
                switchOrientationLinearGradient.setChecked(textoSel.getOrientationGradienteLinearTexto() == CorEdit.ORIENTATION_HORIZONTAL_LINEAR_GRADIENTE);
                // An empty list is replaced by coresGradientePad itself, not by a copy. Later add,
                // set and remove calls on coresGradienteAtual in this fragment therefore change
                // that default list object.
                if (coresGradienteAtual.size() <= 0)
                    coresGradienteAtual = coresGradientePad;
                textoSel.setCoresGradienteLinearTexto(coresGradienteAtual);
                break;
            case CorEdit.EDIT_COR_FUNDO_TEXT:
                coresGradienteAtual = textoSel.getCoresGradienteLinearFundo();
                switchOrientationLinearGradient.setChecked(textoSel.getOrientationGradienteLinearFundo() == CorEdit.ORIENTATION_HORIZONTAL_LINEAR_GRADIENTE);
                if (coresGradienteAtual.size() <= 0)
                    coresGradienteAtual = coresGradientePad;
                textoSel.setCoresGradienteLinearFundo(coresGradienteAtual);
                break;
            case CorEdit.EDIT_COR_BACKGROUND:
                coresGradienteAtual = background.getCoresLinearGradienteBackground();
                switchOrientationLinearGradient.setChecked(background.getOrientationLinearGradienteBackground() == CorEdit.ORIENTATION_HORIZONTAL_LINEAR_GRADIENTE);
                if (coresGradienteAtual.size() <= 0)
                    coresGradienteAtual = coresGradientePad;
                background.setCoresLinearGradienteBackground(coresGradienteAtual);
                break;
        }

        // Old buttons are removed first, so reloading after an add or a remove never leaves stale
        // or duplicate buttons.
        llContColorsLinearGradiente.removeAllViews();

        // The loop runs once per stop, for i from 0 to size minus one; an empty list cannot reach
        // it because it was seeded above.
        for (int i = 0; i <= coresGradienteAtual.size() - 1; i++) {
            // Copied into a final local so that each click handler keeps its own position. The
            // label counts from one, so index 0 reads as colour 1.
            final int indexAtual = i;

            // Inflated without a parent, so explicit width and height from the dimension resources
            // are given before the button is added.
            Button buttonColor = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.layout_button_color, null);
            buttonColor.setLayoutParams(new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.width_item_menu),
                    getResources().getDimensionPixelSize(R.dimen.height_item_menu)
            ));
            buttonColor.setText(getContext().getString(R.string.cor) + " " + (i + 1));
            buttonColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each stop button opens a stop editor for its own position; the editor
                    // inherits this instance's corEditSel.
                    openMenuCorGradiente(CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_LINEAR, indexAtual);
                }
            });

            llContColorsLinearGradiente.addView(buttonColor);
        }
    }

    /**
     * Radial counterpart of carregarLinearGradiente: it loads stops and the size bar instead of
     * the orientation switch, and seeds an empty list the same way.
     */
    private void carregarRadialGradiente() {
        switch (corEditSel) {
            case CorEdit.EDIT_COR_TEXT:
                coresGradienteAtual = textoSel.getCoresGradienteRadialTexto();
                // The seek bar listener is already attached and stores progress + 1, so the bar
                // is set one below the size to write the same size back.
                seekBarTamanhoGradienteRadial.setProgress(textoSel.getTamanhoGradienteRadialTexto() - 1);
                if (coresGradienteAtual.size() <= 0)
                    coresGradienteAtual = coresGradientePad;
                textoSel.setCoresGradienteRadialTexto(coresGradienteAtual);
                break;
            case CorEdit.EDIT_COR_FUNDO_TEXT:
                coresGradienteAtual = textoSel.getCoresGradienteRadialFundo();
                seekBarTamanhoGradienteRadial.setProgress(textoSel.getTamanhoGradienteRadialFundo() - 1);
                if (coresGradienteAtual.size() <= 0)
                    coresGradienteAtual = coresGradientePad;
                textoSel.setCoresGradienteRadialFundo(coresGradienteAtual);
                break;
            case CorEdit.EDIT_COR_BACKGROUND:
                coresGradienteAtual = background.getCoresRadialGradienteBackground();
                seekBarTamanhoGradienteRadial.setProgress(background.getTamanhoRadialGradienteBackground() - 1);
                if (coresGradienteAtual.size() <= 0)
                    coresGradienteAtual = coresGradientePad;
                background.setCoresRadialGradienteBackground(coresGradienteAtual);
                break;
        }

        // Cleared before rebuilding, as in the linear loader, so each stop has exactly one button.
        llContColorsRadialGradiente.removeAllViews();

        for (int i = 0; i <= coresGradienteAtual.size() - 1; i++) {
            final int indexAtual = i;

            Button buttonColor = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.layout_button_color, null);
            buttonColor.setLayoutParams(new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.width_item_menu),
                    getResources().getDimensionPixelSize(R.dimen.height_item_menu)
            ));
            buttonColor.setText(getContext().getString(R.string.cor) + (i + 1));
            buttonColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMenuCorGradiente(CorEdit.TIPO_COR_EDIT_SEL_SOLID_GRADIENTE_RADIAL, indexAtual);
                }
            });

            llContColorsRadialGradiente.addView(buttonColor);
        }
    }

    /**
     * The mode must be set before the fragment resumes, because onResume chooses panels and
     * listeners from it.
     */
    public void setTipoCorEdit(int tipoCor) {
        tipoCorSel = tipoCor;
    }

    /**
     * Target code that openMenuCorGradiente passes unchanged from the list instance to the stop
     * editor.
     */
    public void setCorEdit(int corEdit) {
        corEditSel = corEdit;
    }

    /**
     * Only modes 4 and 5 read this value; it selects which stop the picker and the remove button
     * act on.
     */
    public void setIndexCorGradienteAtual(int indexCorGradiente) {
        indexCorGradienteAtual = indexCorGradiente;
    }

    /**
     * Opens a stop editor in barraInferior, reusing the instance tagged fragmentMenuCorGradiente
     * if the manager still holds one. The transaction is put on the back stack so that
     * popBackStack returns to this list. commit only schedules the transaction, so the three
     * setters below still run before the editor's onResume reads the fields.
     */
    public void openMenuCorGradiente(int tipoCor, int indexCoresGradiente) {
        FragmentTransaction ft = fm.beginTransaction();

        FragmentMenuCor fragmentMenuCorGradiente = (FragmentMenuCor) fm.findFragmentByTag("fragmentMenuCorGradiente");
        if (fragmentMenuCorGradiente == null) {
            fragmentMenuCorGradiente = new FragmentMenuCor();
        }
        // replace tears down this list instance's view, so its onDestroyView runs; the instance
        // itself stays on the back stack and resumes after the pop.
        ft.replace(R.id.barraInferior, fragmentMenuCorGradiente, "fragmentMenuCorGradiente");

        ft.addToBackStack("backStackMenu2");
        ft.commit();

        fragmentMenuCorGradiente.setTipoCorEdit(tipoCor);
        fragmentMenuCorGradiente.setCorEdit(corEditSel);
        fragmentMenuCorGradiente.setIndexCorGradienteAtual(indexCoresGradiente);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("tipoCor", tipoCorSel);
        outState.putInt("corEditSel", corEditSel);
        outState.putInt("indexCorGradiente", indexCorGradienteAtual);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            tipoCorSel = savedInstanceState.getInt("tipoCor");
            corEditSel = savedInstanceState.getInt("corEditSel");
            indexCorGradienteAtual = savedInstanceState.getInt("indexCorGradiente");
        }
    }
}
