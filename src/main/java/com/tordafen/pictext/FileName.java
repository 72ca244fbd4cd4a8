package com.tordafen.pictext;

import java.io.File;

/**
 * One file to copy into the project zip under another name.
 */
public class FileName {
    private String name;
    private File file;

    /**
     * name is the entry name in the zip; file is the source copied under it.
     */
    public FileName(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }
}
