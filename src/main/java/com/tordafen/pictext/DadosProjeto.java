package com.tordafen.pictext;

import java.io.File;

/**
 * A saved project as the open dialog lists it: its name, its zip file and its thumbnail bytes.
 */
public class DadosProjeto {
    private String name;
    private File file;
    /**
     * The thumbnail array is kept as passed, not copied; getBytes returns that same array.
     */
    private byte[] bytes;

    public DadosProjeto(String name, File file, byte[] bytes) {
        this.name = name;
        this.file = file;
        this.bytes = bytes;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
