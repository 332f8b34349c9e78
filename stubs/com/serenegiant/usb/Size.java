package com.serenegiant.usb;

/**
 * Stand-in for the UVC camera SDK: one preview size a camera supports.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
