/*
 * Holds an image file's original pixel width and height, which CropView reads to map a crop onto
 * full-size pixels.
 */
package com.tordafen.pictext;

public class DadosImagem {
    protected int originalWidthImage;
    protected int originalHeightImage;

    public DadosImagem(int originalWidthImage, int originalHeightImage) {
        this.originalWidthImage = originalWidthImage;
        this.originalHeightImage = originalHeightImage;
    }
}
