package com.obnolor.rcipcam;

/**
 * One infrared frame from RCIPCam.PlayIRVideo: a temperature per pixel, row by row.
 */
public class IR_FRAME {
	public int width;
	public int height;
	/**
	 * width * height temperatures, offset = width * y + x.
	 */
	public float[] to;
}
