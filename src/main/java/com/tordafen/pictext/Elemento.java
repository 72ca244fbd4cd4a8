/*
 * Models one item placed on a background. Its position and size are stored divided by the
 * background's work-area factors, so they follow the background when it is resized. Setters divide
 * pixels by those factors and getters multiply back and round, so every accessor needs the
 * attached Background. processarNovoBackground rescales the size after a background change and
 * clamps it between a minimum based on the button size and a maximum based on the background.
 */
package com.tordafen.pictext;

import android.graphics.Canvas;

import java.io.File;

public class Elemento {
    public String tipo;
    /**
     * Transient, like gerarNovo, so serializers that honor the keyword skip it. After such a
     * restore it must be given back through setBackground before any position or size accessor
     * runs.
     */
    private transient Background background;
    private int id;
    private boolean isSel = false;
    //valores proporcionais ao fundo
    private float posXRelative , posYRelative, widthRelative, heightRelative;
    /**
     * Kept in pixels, not relative; the aspect-keeping branch of processarNovoBackground uses it
     * as the shape to preserve.
     */
    private int originalWidth, originalHeight;
    private int rot;
    protected boolean manterAspecto;
    /**
     * Starts true and is raised by every size change; in this class only setGerarNovo lowers it.
     */
    protected transient boolean gerarNovo = true;

    public Elemento(Background background, int id, int posX, int posY, int originalWidth, int originalHeight) {
        this.background = background;
        this.id = id;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        // The background is assigned first because these setters divide by its factors.
        setPosX(posX);
        setPosY(posY);
        setWidth(originalWidth);
        setHeight(originalHeight);

        tipo = "Elemento";

    }

    /**
     * Does nothing in this class, like the other process hooks below.
     */
    public void drawCanvas(Canvas canvas){
    }

    public void processarClone(Object object){
    }

    public void processarRestore(File fileProjeto){
    }

    public void processarNovoBackground(float widthProporcAntigo, float heightProporcAntigo){
        float widthProporc, heightProporc;

        // The old proportions scale the current size: a width of 200 with a factor of 1.5 gives
        // 300 before clamping.
        widthProporc = getWidth()*widthProporcAntigo;
        heightProporc = getHeight()*heightProporcAntigo;

        if(!manterAspecto) {
            // The negated >= sends a NaN size to the minimum as well. The minimum is the button
            // size times the inverse scale, rounded: with 40 and 1.5 it is 60, so a width of 50
            // becomes 60.
            if (!(widthProporc >= Math.round(background.getSizeButton() * background.getScaleInversa()))) {
                widthProporc = Math.round(background.getSizeButton() * background.getScaleInversa());
            }
            if (!(heightProporc >= Math.round(background.getSizeButton() * background.getScaleInversa()))) {
                heightProporc = Math.round(background.getSizeButton() * background.getScaleInversa());
            }
            // The maximum is a share of the scaled background side times the inverse scale,
            // truncated: 800 x 0.5 x 1.5 gives 600.
            if(widthProporc > (int)(background.getWidthBackgroundScaled() * background.getPorcMaxSize() * background.getScaleInversa())){
                widthProporc = (int)(background.getWidthBackgroundScaled() * background.getPorcMaxSize() * background.getScaleInversa());
            }
            if(heightProporc > (int)(background.getHeightBackgroundScaled() * background.getPorcMaxSize() * background.getScaleInversa())){
                heightProporc = (int)(background.getHeightBackgroundScaled() * background.getPorcMaxSize() * background.getScaleInversa());
            }
        }else{
            float widthImgIcone = originalWidth, heightImgIcone = originalHeight,
                    widthImgIconeProporc = 0, heightImgIconeProporc = 0,
                    relacaoWidth = Math.round(background.getSizeButton() * background.getScaleInversa()) / widthImgIcone, relacaoHeight = Math.round(background.getSizeButton() * background.getScaleInversa()) / heightImgIcone,
                    porcMinWidth, porcMinHeight, porcMaxWidth, porcMaxHeight;

            //porcentagem mínima com relação a escala definida ao botão inserir ou tamanho original da imagem
            porcMinWidth = (relacaoWidth > relacaoHeight ? relacaoWidth : relacaoHeight);
            // The larger ratio makes the smaller original side reach the minimum. An original of
            // 200 x 100 with a minimum of 60 gives ratios 0.3 and 0.6, so the minimum box is 120 x
            // 60.
            porcMinHeight = (relacaoWidth > relacaoHeight ? relacaoWidth : relacaoHeight);

            widthImgIconeProporc = widthImgIcone * porcMinWidth;
            heightImgIconeProporc = heightImgIcone * porcMinHeight;

            // Uses the smaller background-to-original ratio, which fits the original inside the
            // scaled background. For 800 x 600 against 200 x 100 the ratios are 4 and 6, so 4
            // gives 800 x 400 once porcMaxWidth is multiplied by the width.
            if(background.getWidthBackgroundScaled() / widthImgIcone < background.getHeightBackgroundScaled() / heightImgIcone){
                porcMaxWidth = background.getWidthBackgroundScaled() / widthImgIcone;
                porcMaxHeight = heightImgIcone * (background.getWidthBackgroundScaled() / widthImgIcone);
            }else{
                porcMaxWidth = background.getHeightBackgroundScaled() / heightImgIcone;
                porcMaxHeight = heightImgIcone * (background.getHeightBackgroundScaled() / heightImgIcone);
            }

            porcMaxWidth = porcMaxWidth * widthImgIcone;

            // Width resets to the minimum box when either side is at or below its minimum. The
            // height test then sees the already-rounded width, so the two tests can differ.
            if(widthProporc <= widthImgIconeProporc || heightProporc <= heightImgIconeProporc){
                widthProporc = Math.round(widthImgIconeProporc);
            }if(heightProporc <= heightImgIconeProporc || widthProporc <= widthImgIconeProporc){
                heightProporc = Math.round(heightImgIconeProporc);
            }

            if(widthProporc > (int)(porcMaxWidth * background.getPorcMaxSize() * background.getScaleInversa())){
                widthProporc = (int)(porcMaxWidth * background.getPorcMaxSize() * background.getScaleInversa());
            }
            if(heightProporc > (int)(porcMaxHeight * background.getPorcMaxSize() * background.getScaleInversa())){
                heightProporc = (int)(porcMaxHeight * background.getPorcMaxSize() * background.getScaleInversa());
            }
        }
        // Sides are truncated to int; the setters store them relative again.
        setWidth((int)widthProporc);
        setHeight((int)heightProporc);

        gerarNovo = true;
    }

    public void processarRemove(){
    }

    public int getId() {
        return id;
    }

    public Background getBackground() {
        return background;
    }

    public boolean getIsSel() {
        return isSel;
    }

    public int getPosX() {
        // Multiplies by the current work factor and rounds, so the value follows background
        // resizes.
        return Math.round(posXRelative * getBackground().getFatorWidthFundoWork());
    }

    public int getPosY() {
        return Math.round(posYRelative * getBackground().getFatorHeightFundoWork());
    }

    public int getRot() {
        return rot;
    }

    public int getWidth() {
        return Math.round(widthRelative * getBackground().getFatorWidthFundoWork());
    }

    public int getHeight() {
        return Math.round(heightRelative * getBackground().getFatorHeightFundoWork());
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public boolean getManterAspecto() {
        return manterAspecto;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsSel(boolean isSel) {
        this.isSel = isSel;
    }

    public void setPosX(int posX) {
        // Stores the inverse of getPosX; a round trip can differ by rounding.
        posXRelative = posX / getBackground().getFatorWidthFundoWork();
    }

    public void setPosY(int posY) {
        posYRelative = posY / getBackground().getFatorHeightFundoWork();
    }

    public void setRot(int rot) {
        this.rot = rot;
    }

    public void setWidth(int width) {
        widthRelative = width / getBackground().getFatorWidthFundoWork();
        gerarNovo = true;
    }

    public void setHeight(int height) {
        heightRelative = height / getBackground().getFatorHeightFundoWork();
        gerarNovo = true;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setGerarNovo(boolean gerarNovo) {
        this.gerarNovo = gerarNovo;
    }
}
