/*
 * Holds one video frame's fields and maps resolution codes to pixel sizes: the width and height
 * methods switch on the same seven RESOLUTION_ codes and return 0 for any other code.
 */
package com.obnolor.rcipcam;

public class VIDEO_FRAME {
	public static final int RESOLUTION_VGA = 6;
	public static final int RESOLUTION_W480_H480 = 9;
	public static final int RESOLUTION_W1280_H960 = 19;
	public static final int RESOLUTION_W1920_H1080 = 21;
	public static final int RESOLUTION_W1600_H1200 = 22;
	public static final int RESOLUTION_W640_H360 = 15;
	public static final int RESOLUTION_H720P = 11;
	
	public static final int CODEC_MJPG = 0;
	public static final int CODEC_H264 = 2;
	public static final int CODEC_H265 = 3;
	
	public int codec;
	public int resolution;
	public byte[] data;
	public int t;
	public int ref;
	public int tick;
	public long ms;
	public boolean key;
	public int accel_x;
	public int accel_y;
	public int accel_z;
	
	/**
	 * RESOLUTION_VGA and RESOLUTION_W480_H480 fall through to 480, so a VGA frame is 640 wide
	 * (from get_resolution_width) by 480 high.
	 */
	public static int get_resolution_height(int res){
		switch(res){
		case RESOLUTION_VGA:
		case RESOLUTION_W480_H480:
			return 480;
		case RESOLUTION_W1280_H960:
			return 960;
		case RESOLUTION_W1920_H1080:
			return 1080;
		case RESOLUTION_W1600_H1200:
			return 1200;
		case RESOLUTION_W640_H360:
			return 360;
		case RESOLUTION_H720P:
			return 720;
		}
		// Unknown codes give 0, so callers should check for 0 before dividing by the height or
		// allocating from it.
		return 0;
	}
	
	public static int get_resolution_width(int res){
		switch(res){
		case RESOLUTION_VGA:
			return 640;
		case RESOLUTION_W480_H480:
			return 480;
		case RESOLUTION_W1280_H960:
			return 1280;
		case RESOLUTION_W1920_H1080:
			return 1920;
		case RESOLUTION_W1600_H1200:
			return 1600;
		case RESOLUTION_W640_H360:
			return 640;
		case RESOLUTION_H720P:
			// H720P gives 1280 here and 720 in the height method. When adding a code, keep both
			// switches in step, or one dimension will come back 0.
			return 1280;
		}
		return 0;
	}
}
