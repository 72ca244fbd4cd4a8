package com.tordafen.pictext;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mp3apps.pictext.R;

// Fragmento das fontes
public class FragmentMenuTextFont extends Fragment
{
    // layout interno do HorizontalScrollView
    private LinearLayout linearLayoutContTextFonts;
    // fontes
    private HorizontalScrollView scrollViewFonts;
    // classe ferramenta
    private Background background = null;
    // texto selecionado
    private Texto elementoSel;
    // fonte selecionada
    private FontView fontViewSel = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // referência a intefase XML do fragmento
        View rootView = inflater.inflate(R.layout.layout_menu_text_font, container, false);
        // referência ao layout interno do HorizontalScrollView
        linearLayoutContTextFonts = rootView.findViewById(
                R.id.linearLayoutContTextFonts);
        // referência ao HorizontalScrollView
        scrollViewFonts = rootView.findViewById(
                R.id.scrollViewFonts);

        return rootView;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // referência a classe ferramenta
        background = ((AppCompatActivityBackground) getActivity()).getBackground();
        // The selection is read again on each resume, so the marking and scrolling reflect the
        // text selected now.
        elementoSel = (Texto) background.getElementoSel();


        // recupera o array das fontes
        final String[] fonts = getResources().getStringArray(R.array.fonts_array);
        // largura de cada fontView
        final int widthFontView = Utilidades.convertDpToPixel(120.0F);
        // define os parâmetros iniciais de cada view
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(widthFontView, LinearLayout.LayoutParams.MATCH_PARENT);
        // The margins are 5 dp on each side and sit outside widthFontView. getX already includes
        // them, so the centering math uses only the view's own width.
        viewParams.setMargins(Utilidades.convertDpToPixel(5.0F), 0,
                Utilidades.convertDpToPixel(5.0F), 0);


        // The views stay across stop and start, so the list is cleared before it is built again.
        linearLayoutContTextFonts.removeAllViews();
        // para cada fonte
        for (int j = 0; j < fonts.length; j++)
        {
            // cria uma referência a nova fonte
            final String fontAtual = fonts[j];
            // cria uma nova fontView
            final FontView fontView = new FontView(getContext());
            // define os parâmetros
            fontView.setLayoutParams(viewParams);
            // seta a fonte
            fontView.setFont(fontAtual);
            // listener (quando a view for selecionada)
            fontView.setOnClickListener(new View.OnClickListener()
            {
                // Selection moves from the previous view to this one before the font is applied,
                // so one view at most shows as selected.
                @Override
                public void onClick(View v)
                {
                    // deseleciona a fonte anterior
                    fontViewSel.setIsSel(false);
                    // seleciona a nova fonte
                    fontViewSel = fontView;
                    // então, muda a fonte do texto selecionado
                    elementoSel.setFont(fontAtual);
                    // atualiza a view
                    fontView.setIsSel(true);
                    // faz as animações para auto posicionamento centralizado
                    ObjectAnimator animation = ObjectAnimator.ofInt(scrollViewFonts, "scrollX",
                            (int) (fontViewSel.getX() + widthFontView / 2.0F - (scrollViewFonts.getWidth() / 2.0F))
                    );
                    // The target scroll puts the middle of the chosen view at the middle of the
                    // scroll view. For example, with X 400, width 120 and a scroll view 360 wide,
                    // the target is 400 + 60 - 180 = 280.
                    animation.setDuration(300L);
                    animation.start();
                }
            });

            // se o texto selecionado usar esta fonte, marca como selecionada
            if (elementoSel != null && elementoSel.getFontName().equals(fontAtual))
            {
                // The matching view is kept so a later click can unselect it and the layout
                // listener can scroll to it.
                fontViewSel = fontView;
                fontView.setIsSel(true);
            }

            // adiciona a FontView ao layout interno para obter a posição X das views
            linearLayoutContTextFonts.addView(fontView);
        }


        // espera o layout interno posicionar as views
        ViewTreeObserver vtoLinearLayoutContTextFonts = linearLayoutContTextFonts.getViewTreeObserver();
        // The X position of each FontView is only known after layout, so centering waits for the
        // first global layout. The listener then removes itself so the scroll is set only once.
        vtoLinearLayoutContTextFonts.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // removeOnGlobalLayoutListener exists only from JELLY_BEAN on; older versions
                // offer the same call under the older name removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    linearLayoutContTextFonts.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    linearLayoutContTextFonts.getViewTreeObserver().removeGlobalOnLayoutListener(this);


                // se houver texto selecionado, move o HorizontalScrollView para a fonte atual
                if (elementoSel != null)
                    scrollViewFonts.setScrollX((int) (fontViewSel.getX() + widthFontView / 2.0F - (scrollViewFonts.getWidth() / 2.0F)));
            }
        });
    }
}
