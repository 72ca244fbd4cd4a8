package com.tordafen.pictext;

/**
 * One entry to write into the project zip: its name in the zip and its bytes.
 */
public class FileBytes {
    private String name;
    private byte[] bytes;

    /**
     * The array is kept as passed, not copied.
     */
    public FileBytes(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }

    public String getName() {
        return name;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
