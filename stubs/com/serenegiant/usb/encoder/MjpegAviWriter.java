/*
 * Writes JPEG frames into a Motion-JPEG AVI file whose header is filled in only at the end. The
 * constructor empties the file and reserves a zeroed header. Each addFrame appends a "00dc" chunk
 * padded to even length and records an index entry. While width and height are not positive,
 * addFrame takes them from the frame's start-of-frame marker. close must come last: it appends the
 * idx1 index, derives microseconds per frame from the first and last frame times (66666 with fewer
 * than two frames), then seeks back and writes the header with the final counts and sizes.
 */
package com.serenegiant.usb.encoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the UVC camera SDK's recorder: writes JPEG frames as a Motion-JPEG AVI file (one
 * video stream, with index). The frame rate in the header is measured from the time between the
 * first frame and close(). A size of 0 is taken from the first frame.
 */
public class MjpegAviWriter {
    private static final int HEADER_LENGTH = 12 + 8 + 192 + 12;
    private static final int AVIF_HASINDEX = 0x10;
    private static final int AVIIF_KEYFRAME = 0x10;

    private final RandomAccessFile mFile;
    private final String mPath;
    private int mWidth;
    private int mHeight;
    private int mFrameCount;
    private int mMaxFrameLength;
    private long mFirstFrameNanos;
    private long mLastFrameNanos;
    private ByteBuffer mIndex = ByteBuffer.allocate(16 * 256).order(ByteOrder.LITTLE_ENDIAN);

    public MjpegAviWriter(String path, int width, int height) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        mPath = path;
        mWidth = width;
        mHeight = height;
        mFile = new RandomAccessFile(file, "rw");
        mFile.setLength(0);
        mFile.write(new byte[HEADER_LENGTH]);
    }

    public String getPath() {
        return mPath;
    }

    public synchronized int getFrameCount() {
        return mFrameCount;
    }

    public synchronized void addFrame(byte[] jpeg) throws IOException {
        if (jpeg == null || jpeg.length == 0) {
            return;
        }
        if (mWidth <= 0 || mHeight <= 0) {
            int[] size = jpegSize(jpeg);
            if (size != null) {
                mWidth = size[0];
                mHeight = size[1];
            }
        }
        long now = System.nanoTime();
        if (mFrameCount == 0) {
            mFirstFrameNanos = now;
        }
        mLastFrameNanos = now;
        int offset = (int) (mFile.getFilePointer() - (HEADER_LENGTH - 4));
        ByteBuffer chunk = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        chunk.put(fourCC("00dc")).putInt(jpeg.length);
        mFile.write(chunk.array());
        mFile.write(jpeg);
        if ((jpeg.length & 1) != 0) {
            mFile.write(0);
        }
        if (mIndex.remaining() < 16) {
            ByteBuffer bigger = ByteBuffer.allocate(mIndex.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN);
            mIndex.flip();
            bigger.put(mIndex);
            mIndex = bigger;
        }
        mIndex.put(fourCC("00dc")).putInt(AVIIF_KEYFRAME).putInt(offset).putInt(jpeg.length);
        mFrameCount++;
        mMaxFrameLength = Math.max(mMaxFrameLength, jpeg.length);
    }

    /**
     * Writes the index and the header and closes the file.
     */
    public synchronized void close() throws IOException {
        long moviEnd = mFile.getFilePointer();
        ByteBuffer idx = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        idx.put(fourCC("idx1")).putInt(mIndex.position());
        mFile.write(idx.array());
        mFile.write(mIndex.array(), 0, mIndex.position());
        long fileEnd = mFile.getFilePointer();

        int microSecPerFrame = 66666;
        if (mFrameCount > 1) {
            long micros = (mLastFrameNanos - mFirstFrameNanos) / 1000L;
            microSecPerFrame = (int) Math.max(1, micros / (mFrameCount - 1));
        }
        ByteBuffer h = ByteBuffer.allocate(HEADER_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        h.put(fourCC("RIFF")).putInt((int) (fileEnd - 8)).put(fourCC("AVI "));
        h.put(fourCC("LIST")).putInt(192).put(fourCC("hdrl"));
        // main header
        h.put(fourCC("avih")).putInt(56);
        h.putInt(microSecPerFrame);
        h.putInt((int) ((long) mMaxFrameLength * 1000000L / microSecPerFrame));
        h.putInt(0);
        h.putInt(AVIF_HASINDEX);
        h.putInt(mFrameCount);
        h.putInt(0);
        h.putInt(1);
        h.putInt(mMaxFrameLength);
        h.putInt(mWidth).putInt(mHeight);
        h.putInt(0).putInt(0).putInt(0).putInt(0);
        // stream list: header and format
        h.put(fourCC("LIST")).putInt(116).put(fourCC("strl"));
        h.put(fourCC("strh")).putInt(56);
        h.put(fourCC("vids")).put(fourCC("MJPG"));
        h.putInt(0);
        h.putShort((short) 0).putShort((short) 0);
        h.putInt(0);
        h.putInt(microSecPerFrame).putInt(1000000);
        h.putInt(0);
        h.putInt(mFrameCount);
        h.putInt(mMaxFrameLength);
        h.putInt(-1);
        h.putInt(0);
        h.putShort((short) 0).putShort((short) 0).putShort((short) mWidth).putShort((short) mHeight);
        h.put(fourCC("strf")).putInt(40);
        h.putInt(40).putInt(mWidth).putInt(mHeight);
        h.putShort((short) 1).putShort((short) 24);
        h.put(fourCC("MJPG"));
        h.putInt(mWidth * mHeight * 3);
        h.putInt(0).putInt(0).putInt(0).putInt(0);
        // movi list head
        h.put(fourCC("LIST")).putInt((int) (moviEnd - (HEADER_LENGTH - 4))).put(fourCC("movi"));
        mFile.seek(0);
        mFile.write(h.array());
        mFile.close();
    }

    private static byte[] fourCC(String code) {
        return new byte[]{(byte) code.charAt(0), (byte) code.charAt(1), (byte) code.charAt(2), (byte) code.charAt(3)};
    }

    /**
     * Width and height from the JPEG's start-of-frame marker, or null.
     */
    static int[] jpegSize(byte[] jpeg) {
        int i = 2;
        while (i + 9 < jpeg.length) {
            if ((jpeg[i] & 0xFF) != 0xFF) {
                return null;
            }
            int marker = jpeg[i + 1] & 0xFF;
            int length = ((jpeg[i + 2] & 0xFF) << 8) | (jpeg[i + 3] & 0xFF);
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                int height = ((jpeg[i + 5] & 0xFF) << 8) | (jpeg[i + 6] & 0xFF);
                int width = ((jpeg[i + 7] & 0xFF) << 8) | (jpeg[i + 8] & 0xFF);
                return new int[]{width, height};
            }
            i += 2 + length;
        }
        return null;
    }
}
