/*
 * A single shared helper whose camera follows the USBMonitor callbacks: onConnect opens the camera
 * through openCamera, which starts the preview thread, while onDisconnect, closeCamera,
 * updateResolution and release all close it through closeCameraInternal, which stops recording,
 * then the preview thread, then closes the camera. The preview and capture threads share mCamera
 * and mLastFrame with callers as volatile fields, while the recording state is read and changed
 * only under mRecordLock, with listeners called outside that lock. initUSBMonitor has to run
 * before registerUSB and requestPermission, which do nothing while no monitor exists.
 */
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.ixvovo.standin.StandInFrames;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for the USB camera helper library: finds the attached USB devices through the system
 * UsbManager (USBMonitor), opens one as a UVC camera (UVCCamera) and runs its preview on a worker
 * thread at about 12 frames a second, handing each JPEG frame to the preview-frame listener. It
 * captures the current frame to a picture file, records frames to a Motion-JPEG AVI file, changes
 * the preview size by closing and reopening the camera, hands the camera's licence record to
 * AbstractUVCCameraHandler.licenseDelegateListener when the camera opens, and reports the camera's
 * keys (see StandInFrames.takeKey) to that listener. Device callbacks arrive on the main thread.
 */
public class UVCCameraHelper {
    private static final String TAG = "UVCCameraHelper";
    private static final long FRAME_INTERVAL_MS = 80;
    private static final int ENCODE_TYPE_VIDEO = 1;
    private static final String RECORD_SUFFIX = ".avi";

    private static UVCCameraHelper mCameraHelper;

    private CameraViewInterface mCamView;
    private USBMonitor mUSBMonitor;
    private volatile OnMyDevConnectListener mDevConnectListener;
    private volatile AbstractUVCCameraHandler.OnPreViewResultListener mPreviewListener;
    private volatile UVCCamera mCamera;
    private UsbDevice mDevice;
    private int mPreviewWidth = UVCCamera.DEFAULT_PREVIEW_WIDTH;
    private int mPreviewHeight = UVCCamera.DEFAULT_PREVIEW_HEIGHT;
    private Thread mFrameThread;
    private volatile byte[] mLastFrame;

    private final Object mRecordLock = new Object();
    private boolean mRecording;
    private String mRecordPath;
    private AbstractUVCCameraHandler.OnEncodeResultListener mEncodeListener;
    private long mRecordStartNanos;
    private int mRecordDuration;

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    private UVCCameraHelper() {
    }

    public static synchronized UVCCameraHelper getInstance() {
        if (mCameraHelper == null) {
            mCameraHelper = new UVCCameraHelper();
        }
        return mCameraHelper;
    }

    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
        if (mUSBMonitor != null) {
            // a new page takes the helper over: drop the previous page's camera without reporting
            mDevConnectListener = null;
            closeCameraInternal(false);
            mUSBMonitor.destroy();
        }
        mCamView = cameraView;
        mDevConnectListener = listener;
        mUSBMonitor = new USBMonitor(activity.getApplicationContext(), mDeviceListener);
    }

    public void registerUSB() {
        if (mUSBMonitor != null) {
            mUSBMonitor.register();
        }
    }

    public void unregisterUSB() {
        if (mUSBMonitor != null) {
            mUSBMonitor.unregister();
        }
    }

    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    public int getUsbDeviceCount() {
        return mUSBMonitor == null ? 0 : mUSBMonitor.getDeviceCount();
    }

    /**
     * Opens the index-th attached USB device (asking the system for permission when needed); the
     * result comes through onConnectDev.
     */
    public void requestPermission(int index) {
        if (mUSBMonitor == null) {
            return;
        }
        List<UsbDevice> devices = mUSBMonitor.getDeviceList();
        if (index < 0 || index >= devices.size()) {
            Log.d(TAG, "requestPermission: no USB device at " + index);
            return;
        }
        mUSBMonitor.requestPermission(devices.get(index));
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        mPreviewListener = listener;
    }

    public boolean isCameraOpened() {
        UVCCamera camera = mCamera;
        return camera != null && camera.isOpened();
    }

    public List<Size> getSupportedPreviewSizes() {
        UVCCamera camera = mCamera;
        return camera == null ? null : camera.getSupportedSizeList();
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public void startPreview(CameraViewInterface cameraView) {
        if (cameraView != null) {
            mCamView = cameraView;
        }
        final UVCCamera camera = mCamera;
        if (camera == null || !camera.isOpened() || mFrameThread != null) {
            return;
        }
        camera.startPreview();
        mFrameThread = new Thread("UVCCamera-preview") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    long start = System.currentTimeMillis();
                    byte[] frame = camera.grabFrame();
                    if (frame == null) {
                        return;
                    }
                    mLastFrame = frame;
                    AbstractUVCCameraHandler.OnPreViewResultListener listener = mPreviewListener;
                    if (listener != null) {
                        listener.onPreviewResult(frame);
                    }
                    recordFrame(frame);
                    UVCCamera.LicenseDelegateListener keyListener = AbstractUVCCameraHandler.licenseDelegateListener;
                    if (keyListener != null) {
                        int key = StandInFrames.takeKey();
                        if (key > 0) {
                            keyListener.deviceTakePhotoClick(key);
                        }
                    }
                    if (!StandInFrames.waitForNextFrame(start, FRAME_INTERVAL_MS)) {
                        return;
                    }
                }
            }
        };
        mFrameThread.setDaemon(true);
        mFrameThread.start();
    }

    public void stopPreview() {
        Thread thread = mFrameThread;
        mFrameThread = null;
        if (thread != null) {
            StandInFrames.stopFrameThread(thread);
        }
        UVCCamera camera = mCamera;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Closes the camera; onDisConnectDev reports it.
     */
    public void closeCamera() {
        closeCameraInternal(true);
    }

    /**
     * Closes the camera and stops watching USB devices; the helper can be set up again with
     * initUSBMonitor.
     */
    public void release() {
        mDevConnectListener = null;
        closeCameraInternal(false);
        if (mUSBMonitor != null) {
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
        mPreviewListener = null;
        mCamView = null;
    }

    /**
     * Switches the preview size: the camera is closed (onDisConnectDev) and opened again at the new
     * size (onConnectDev).
     */
    public void updateResolution(int width, int height) {
        if (mPreviewWidth == width && mPreviewHeight == height) {
            return;
        }
        mPreviewWidth = width;
        mPreviewHeight = height;
        if (!isCameraOpened()) {
            return;
        }
        UsbDevice device = mDevice;
        closeCameraInternal(true);
        if (mUSBMonitor != null) {
            mUSBMonitor.requestPermission(device);
        }
    }

    /**
     * Writes the current frame to savePath (PNG for a ".png" name, else JPEG) on a worker thread
     * and then calls the listener.
     */
    public void capturePicture(final String savePath, final AbstractUVCCameraHandler.OnCaptureListener listener) {
        if (!isCameraOpened()) {
            Log.d(TAG, "capturePicture: camera not open");
            return;
        }
        new Thread("UVCCamera-capture") {
            @Override
            public void run() {
                byte[] frame = mLastFrame;
                if (frame == null) {
                    UVCCamera camera = mCamera;
                    frame = camera == null ? null : camera.grabFrame();
                }
                if (frame == null) {
                    Log.d(TAG, "capturePicture: no frame");
                    return;
                }
                if (writePicture(frame, savePath) && listener != null) {
                    listener.onCaptureResult(savePath);
                }
            }
        }.start();
    }

    private static boolean writePicture(byte[] jpeg, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (path.toLowerCase().endsWith(".png")) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                if (bitmap == null) {
                    return false;
                }
                boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                bitmap.recycle();
                return written;
            }
            out.write(jpeg);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "capturePicture " + path, e);
            return false;
        }
    }

    public boolean isRecording() {
        synchronized (mRecordLock) {
            return mRecording;
        }
    }

    /**
     * Records the preview frames to params' path (".avi" is added to a name without a suffix)
     * until stopRecording, or until the duration (seconds) has passed when it is above 0.
     */
    public void startRecording(RecordParams params, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
        UVCCamera camera = mCamera;
        if (params == null || params.getRecordPath() == null || camera == null || !camera.isOpened()) {
            return;
        }
        String path = params.getRecordPath();
        if (!new File(path).getName().contains(".")) {
            path = path + RECORD_SUFFIX;
        }
        synchronized (mRecordLock) {
            if (mRecording) {
                return;
            }
            if (!FileUtils.createfile(path, camera.getPreviewWidth(), camera.getPreviewHeight())) {
                return;
            }
            mRecording = true;
            mRecordPath = path;
            mEncodeListener = listener;
            mRecordDuration = params.getRecordDuration();
            mRecordStartNanos = System.nanoTime();
        }
    }

    public void stopRecording() {
        String path;
        AbstractUVCCameraHandler.OnEncodeResultListener listener;
        synchronized (mRecordLock) {
            if (!mRecording) {
                return;
            }
            mRecording = false;
            FileUtils.releaseFile();
            path = mRecordPath;
            listener = mEncodeListener;
            mRecordPath = null;
            mEncodeListener = null;
        }
        if (listener != null) {
            listener.onRecordResult(path);
        }
    }

    private void recordFrame(byte[] frame) {
        AbstractUVCCameraHandler.OnEncodeResultListener listener;
        long elapsedMs;
        boolean timeUp;
        synchronized (mRecordLock) {
            if (!mRecording) {
                return;
            }
            FileUtils.putFileStream(frame);
            listener = mEncodeListener;
            elapsedMs = (System.nanoTime() - mRecordStartNanos) / 1000000L;
            timeUp = mRecordDuration > 0 && elapsedMs >= mRecordDuration * 1000L;
        }
        if (listener != null) {
            listener.onEncodeResult(frame, 0, frame.length, elapsedMs, ENCODE_TYPE_VIDEO);
        }
        if (timeUp) {
            stopRecording();
        }
    }

    private boolean openCamera(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        UVCCamera camera = new UVCCamera();
        if (!camera.open(ctrlBlock)) {
            return false;
        }
        if (UVCCamera.mIsReset) {
            // the camera went away before: it starts again from its default size
            UVCCamera.mIsReset = false;
            UVCCamera.mIndex = 0;
            mPreviewWidth = UVCCamera.DEFAULT_PREVIEW_WIDTH;
            mPreviewHeight = UVCCamera.DEFAULT_PREVIEW_HEIGHT;
        }
        try {
            camera.setPreviewSize(mPreviewWidth, mPreviewHeight);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "openCamera: " + e.getMessage() + ", using the default size");
            mPreviewWidth = UVCCamera.DEFAULT_PREVIEW_WIDTH;
            mPreviewHeight = UVCCamera.DEFAULT_PREVIEW_HEIGHT;
            camera.setPreviewSize(mPreviewWidth, mPreviewHeight);
        }
        mCamera = camera;
        mDevice = device;
        UVCCamera.LicenseDelegateListener licenseListener = AbstractUVCCameraHandler.licenseDelegateListener;
        if (licenseListener != null) {
            licenseListener.acceptLicenseFinish(camera.readLicenseRecord());
        }
        startPreview(mCamView);
        return true;
    }

    private void closeCameraInternal(boolean report) {
        UVCCamera camera = mCamera;
        if (camera == null) {
            return;
        }
        stopRecording();
        stopPreview();
        UsbDevice device = mDevice;
        mCamera = null;
        mDevice = null;
        mLastFrame = null;
        camera.close();
        OnMyDevConnectListener listener = mDevConnectListener;
        if (report && listener != null) {
            listener.onDisConnectDev(device);
        }
    }

    private final USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {
            OnMyDevConnectListener listener = mDevConnectListener;
            if (listener != null) {
                listener.onAttachDev(device);
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            OnMyDevConnectListener listener = mDevConnectListener;
            if (listener != null) {
                listener.onDettachDev(device);
            }
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            if (isCameraOpened()) {
                // the open camera handed again, or another device while one is open
                if (createNew) {
                    ctrlBlock.close();
                }
                return;
            }
            boolean opened = openCamera(device, ctrlBlock);
            if (!opened) {
                ctrlBlock.close();
            }
            OnMyDevConnectListener listener = mDevConnectListener;
            if (listener != null) {
                listener.onConnectDev(device, opened);
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            UVCCamera camera = mCamera;
            if (camera != null && camera.getCtrlBlock() == ctrlBlock) {
                closeCameraInternal(true);
            }
        }

        @Override
        public void onCancel(UsbDevice device) {
            OnMyDevConnectListener listener = mDevConnectListener;
            if (listener != null) {
                listener.onConnectDev(device, false);
            }
        }
    };
}
