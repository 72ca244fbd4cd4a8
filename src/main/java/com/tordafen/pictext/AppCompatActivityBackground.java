/*
 * Base activity for screens that edit a Background canvas and have a bottom bar whose height
 * animates. Subclasses must pass both through setBackground and setBarraInferior before calling
 * adicionarImagem or the bar methods, because those methods read the fields directly.
 * adicionarImagem sizes a file against the canvas's original dimensions and adds it as an Imagem
 * element. The two bar methods run a SlideAnimation from the bar's current height to an expanded
 * or a normal dimension.
 */
package com.tordafen.pictext;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.mp3apps.pictext.R;

import java.io.File;

public class AppCompatActivityBackground extends AppCompatActivity {

    private Background background;

    private FrameLayout barraInferior;

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setBarraInferior(FrameLayout barraInferior) {
        this.barraInferior = barraInferior;
    }

    public Background getBackground() {
        return background;
    }

    /**
     * Adds the picture as a new image element, at its own size fitted inside the canvas and
     * centred on it.
     */
    public void adicionarImagem(File file) {
        DadosImagem dadosImagem = Utilidades.carregarDadosTamanhoImagemScale(file,
                background.getWidthBackgroundOriginal(), background.getHeightBackgroundOriginal());
        int width = dadosImagem.originalWidthImage;
        int height = dadosImagem.originalHeightImage;
        // The offsets use integer division before Math.round, so odd gaps truncate: on a 1080 by
        // 1920 canvas, a 1001 by 500 image gets x = 79 / 2 = 39 and y = 1420 / 2 = 710.
        Imagem imagem = new Imagem(background, background.gerarNovoId(),
                Math.round((background.getWidthBackgroundOriginal() - width) / 2),
                Math.round((background.getHeightBackgroundOriginal() - height) / 2), width, height);
        imagem.setFileWork(file);
        background.addElemento(imagem);
    }

    /**
     * Animates the height of a view.
     */
    public class SlideAnimation extends Animation {

        View mView;
        int mFromHeight;
        int mToHeight;


        public SlideAnimation(View view, int fromHeight, int toHeight) {

            mView = view;
            mFromHeight = fromHeight;
            mToHeight = toHeight;

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {

            // When the view already has the target height, no new layout pass is requested.
            if (mView.getHeight() != mToHeight) {

                // For example, going from 100 to 300 pixels at an interpolated time of 0.25 sets a
                // height of 150.
                int novaAltura = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);

                mView.getLayoutParams().height = novaAltura;
                mView.requestLayout();
            }
        }

        @Override
        public boolean willChangeBounds() {

            // Returns true because changing the height alters the view's bounds while the
            // animation runs.
            return true;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

    public void expandBarraInferior() {
        // Starting from the bar's current height lets a call made during another slide continue
        // from where the bar is, instead of jumping.
        Animation animation = new SlideAnimation(barraInferior, barraInferior.getHeight(), getResources().getDimensionPixelOffset(R.dimen.height_menu_amplied));
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(Utilidades.VEL_ANIM_PADRAO);
        barraInferior.setAnimation(animation);
        barraInferior.startAnimation(animation);
    }

    public void normalBarraInferior() {
        Animation animation = new SlideAnimation(barraInferior, barraInferior.getHeight(), getResources().getDimensionPixelOffset(R.dimen.height_menu));
        // Unlike the expand animation, this uses the shared interpolator from Utilidades, while
        // the duration is the same for both.
        animation.setInterpolator(Utilidades.INTERPOLATOR_ANIM_PADRAO);
        animation.setDuration(Utilidades.VEL_ANIM_PADRAO);
        barraInferior.setAnimation(animation);
        barraInferior.startAnimation(animation);
    }
}
