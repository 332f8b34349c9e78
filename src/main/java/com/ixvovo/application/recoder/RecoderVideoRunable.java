package com.ixvovo.application.recoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.ixvovo.application.logmanage.LogWD;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One recording: encodes the frames it is handed to H.264 with the platform encoder (MediaCodec)
 * and writes them into an MP4 file (MediaMuxer). Frames are turned into YUV on the caller's thread
 * and queued; the encoding runs on the thread that runs this Runnable until stop() is called and
 * every queued frame is written. The delegate then hears whether a file with frames was written.
 */
public class RecoderVideoRunable implements Runnable {

    /**
     * Told once, on the encoding thread, when the recording has ended: true if the file holds at
     * least one frame.
     */
    public interface RecoderDelegate {
        void onRecoderAddFrameFinish(boolean isSuccess);
    }

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final long TIMEOUT_US = 10000;
    private static final int I_FRAME_INTERVAL = 1;

    private final int mWidth;
    private final int mHeight;
    private final int mFrameRate;
    private final boolean mIsGyroscope;
    private final String mSavePath;
    private final RecoderDelegate mDelegate;
    /**
     * At most two seconds of frames wait for the encoder; frames beyond that are dropped.
     */
    private final LinkedBlockingQueue<byte[]> mFrames;
    private volatile boolean mIsStop = false;

    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private int mColorFormat;
    private int mTrackIndex = -1;
    private boolean mIsMuxerStart = false;
    private int mFrameIndex = 0;
    private int mWriteSampleCount = 0;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * @param width       video width; odd sizes are rounded down to even, as YUV 4:2:0 needs
     * @param height      video height
     * @param frameRate   frames per second the caller hands over
     * @param isGyroscope frames of a gyroscope camera turn with the device and change shape, so
     *                    they are fitted into the video keeping their shape; other frames are
     *                    scaled to the video size
     * @param savePath    the file to write
     */
    public RecoderVideoRunable(int width, int height, int frameRate, boolean isGyroscope,
                               String savePath, RecoderDelegate delegate) {
        mWidth = width & ~1;
        mHeight = height & ~1;
        mFrameRate = frameRate > 0 ? frameRate : 15;
        mIsGyroscope = isGyroscope;
        mSavePath = savePath;
        mDelegate = delegate;
        mFrames = new LinkedBlockingQueue<>(mFrameRate * 2);
    }

    /**
     * Queues one frame; called on the camera's frame timer.
     */
    public void addFrame(Bitmap bitmap) {
        if (mIsStop || bitmap == null || bitmap.isRecycled() || mWidth <= 0 || mHeight <= 0) {
            return;
        }
        byte[] yuv = bitmap2Yuv(bitmap);
        if (!mFrames.offer(yuv)) {
            LogWD.writeMsg(this, 16, "RecoderVideoRunable frame dropped, encoder busy");
        }
    }

    /**
     * Ends the recording once the queued frames are written.
     */
    public void stop() {
        mIsStop = true;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        try {
            prepareEncoder();
            while (true) {
                byte[] frame = mFrames.poll(50, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    long presentationTimeUs = mFrameIndex * 1000000L / mFrameRate;
                    queueInput(frame, presentationTimeUs, 0);
                    mFrameIndex++;
                    continue;
                }
                if (mIsStop) {
                    break;
                }
            }
            queueInput(new byte[0], mFrameIndex * 1000000L / mFrameRate, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drainEncoder(true);
            isSuccess = mWriteSampleCount > 0;
        } catch (Exception e) {
            LogWD.writeMsg(e);
        } finally {
            isSuccess = release() && isSuccess;
        }
        LogWD.writeMsg(this, 16, "RecoderVideoRunable end: " + isSuccess + " frames: " + mFrameIndex + " path: " + mSavePath);
        if (!isSuccess) {
            // A file without frames is no video; it is not left in the album.
            new File(mSavePath).delete();
        }
        if (mDelegate != null) {
            mDelegate.onRecoderAddFrameFinish(isSuccess);
        }
    }

    private void prepareEncoder() throws Exception {
        if (mWidth <= 0 || mHeight <= 0) {
            throw new IllegalArgumentException("no video size: " + mWidth + "x" + mHeight);
        }
        File parent = new File(mSavePath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        String codecName = null;
        mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        // Pick an encoder that takes planar or semi-planar YUV in byte buffers.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() || codecName != null) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(MIME_TYPE)) {
                    continue;
                }
                for (int format : info.getCapabilitiesForType(type).colorFormats) {
                    if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                            || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                        codecName = info.getName();
                        mColorFormat = format;
                        break;
                    }
                }
            }
        }
        mEncoder = codecName != null ? MediaCodec.createByCodecName(codecName) : MediaCodec.createEncoderByType(MIME_TYPE);

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mWidth * mHeight * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();

        mMuxer = new MediaMuxer(mSavePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        LogWD.writeMsg(this, 16, "RecoderVideoRunable start " + mWidth + "x" + mHeight + " fps " + mFrameRate
                + " codec " + codecName + " color " + mColorFormat);
    }

    /**
     * Hands one frame (or the end-of-stream mark) to the encoder. A frame larger than one input
     * buffer goes into as many buffers as it needs.
     */
    private void queueInput(byte[] data, long presentationTimeUs, int flags) {
        int offset = 0;
        boolean isQueued = false;
        int waits = 0;
        while (!isQueued || offset < data.length) {
            int index = mEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                // An encoder that takes nothing for five seconds has stopped working.
                if (++waits > 500) {
                    throw new IllegalStateException("encoder takes no input");
                }
                drainEncoder(false);
                continue;
            }
            waits = 0;
            ByteBuffer inputBuffer = mEncoder.getInputBuffer(index);
            inputBuffer.clear();
            int length = Math.min(inputBuffer.remaining(), data.length - offset);
            inputBuffer.put(data, offset, length);
            offset += length;
            mEncoder.queueInputBuffer(index, 0, length, presentationTimeUs, flags);
            isQueued = true;
            drainEncoder(false);
        }
    }

    /**
     * Moves the encoded output into the file; at the end waits for the end-of-stream mark.
     */
    private void drainEncoder(boolean isEnd) {
        int tries = 0;
        while (true) {
            // While frames come in it only takes what is ready; at the end it waits for the rest.
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, isEnd ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At the end the encoder gets up to two seconds to give back the last frames.
                if (!isEnd || ++tries > 200) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (!mIsMuxerStart) {
                    mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                    mMuxer.start();
                    mIsMuxerStart = true;
                }
            } else if (index >= 0) {
                ByteBuffer outputBuffer = mEncoder.getOutputBuffer(index);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec data travels in the track format, not as a sample.
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size > 0 && mIsMuxerStart && outputBuffer != null) {
                    outputBuffer.position(mBufferInfo.offset);
                    outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, outputBuffer, mBufferInfo);
                    mWriteSampleCount++;
                }
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private boolean release() {
        boolean isClosed = true;
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (Exception e) {
                LogWD.writeMsg(e);
            }
            mEncoder.release();
            mEncoder = null;
        }
        if (mMuxer != null) {
            try {
                if (mIsMuxerStart) {
                    mMuxer.stop();
                }
            } catch (Exception e) {
                LogWD.writeMsg(e);
                isClosed = false;
            }
            mMuxer.release();
            mMuxer = null;
        }
        return isClosed;
    }

    /**
     * Scales the frame to the video size and turns it into YUV 4:2:0 in the encoder's layout
     * (planar: Y, U, V; semi-planar: Y, then U and V interleaved).
     */
    private byte[] bitmap2Yuv(Bitmap bitmap) {
        Bitmap frame = bitmap;
        if (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
            if (mIsGyroscope) {
                frame = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawColor(Color.BLACK);
                float scale = Math.min((float) mWidth / bitmap.getWidth(), (float) mHeight / bitmap.getHeight());
                int w = Math.round(bitmap.getWidth() * scale);
                int h = Math.round(bitmap.getHeight() * scale);
                int left = (mWidth - w) / 2;
                int top = (mHeight - h) / 2;
                canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), null);
            } else {
                frame = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
            }
        }
        int[] argb = new int[mWidth * mHeight];
        frame.getPixels(argb, 0, mWidth, 0, 0, mWidth, mHeight);
        if (frame != bitmap) {
            frame.recycle();
        }

        int frameSize = mWidth * mHeight;
        byte[] yuv = new byte[frameSize * 3 / 2];
        boolean isPlanar = mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        int uIndex = frameSize;
        int vIndex = isPlanar ? frameSize + frameSize / 4 : frameSize + 1;
        int yIndex = 0;
        for (int j = 0; j < mHeight; j++) {
            for (int i = 0; i < mWidth; i++) {
                int color = argb[j * mWidth + i];
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[yIndex++] = (byte) Math.max(0, Math.min(255, y));
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uIndex] = (byte) Math.max(0, Math.min(255, u));
                    yuv[vIndex] = (byte) Math.max(0, Math.min(255, v));
                    uIndex += isPlanar ? 1 : 2;
                    vIndex += isPlanar ? 1 : 2;
                }
            }
        }
        return yuv;
    }
}
