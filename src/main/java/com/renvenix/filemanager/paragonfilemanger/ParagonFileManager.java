/*
 * Implements the file-manager protocol by passing work to three collaborators. Device and disk
 * queries, formatting and firmware update go to static calls on ParagonFileDevices. Directory
 * listing, type listing and file transfer go to the single ParagonFileOpt instance held here.
 * Full-scan start and stop go to a FilesClassifyHandler built around this manager. Several
 * protocol methods answer with a constant instead of calling a collaborator, and results that come
 * from a collaborator are handed back unchanged. initFileClassifyHandler has to run before the
 * scan methods, because the handler field starts out null.
 */
package com.renvenix.filemanager.paragonfilemanger;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.renvenix.bean.FileInfo;
import com.renvenix.bean.ProccessPointInfo;
import com.renvenix.bean.UsbDiskInfo;
import com.renvenix.filemanager.FilesClassifyHandler;
import com.renvenix.filemanager.IFileMangerProtol;
import com.renvenix.utils.FileUtil;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.AOADevicePartInfo;
import com.jni.UstorageDevice.UstorageSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class ParagonFileManager implements IFileMangerProtol {
    private final Context mContext;
    /**
     * Null until initFileClassifyHandler runs; beginScanAllFileHandle and stopScanAllFileHandle
     * call straight into it, so calling either one first throws NullPointerException.
     */
    private FilesClassifyHandler mFilesClassifyHandler = null;
    /**
     * One ParagonFileOpt per manager; it keeps the values of the last query between listing calls,
     * so every paged listing made through this manager shares that remembered state.
     */
    private ParagonFileOpt mFileOpt = new ParagonFileOpt();

    public ParagonFileManager(Context context) {
        this.mContext = context;
    }

    @Override
    public void initFileClassifyHandler() {
        // Each call replaces any earlier handler with a new one built on this manager.
        mFilesClassifyHandler = new FilesClassifyHandler(this);
    }

    @Override
    public boolean licenseCheck() {
        // Reports success unconditionally; no license state is consulted.
        return true;
    }

    @Override
    public void charge2Power() {
        ParagonFileDevices.charge2Power();
    }

    @Override
    public void charge2PowerSleepTime() {
        ParagonFileDevices.charge2PowerSleepTime();
    }

    @Override
    public int getFirmwareInfo(AOADeviceFirmInfo info) {
        return 0;
    }

    @Override
    public int getPartInfoList(int nIndex, ArrayList<AOADevicePartInfo> pPartInfo, int nCount) {
        return -1;
    }

    @Override
    public int cameraGet(AOADeviceCameraData pData) {
        return 0;
    }

    @Override
    public int cameraWifiGet(AOADeviceCameraData pData) {
        return 0;
    }

    @Override
    public String getDevicesSN() {
        return ParagonFileDevices.getLocalDeviceSN();
    }

    @Override
    public int getDiskInfo(UsbDiskInfo diskInfo, int index) {
        // Only diskInfo is forwarded; the index does not reach ParagonFileDevices, which fills the
        // object and returns its own status code.
        return ParagonFileDevices.getDiskInfo(diskInfo);
    }

    @Override
    public int getDiskFileSystemType(int diskIndex) {
        // diskIndex is not passed on, so the file-system type reported is the local device's,
        // whichever index is asked for.
        return ParagonFileDevices.getLocalDeviceFileSystem();
    }

    @Override
    public int formatDiskInfo(int index, int type, String label, int fstype) {
        // All four arguments go through unchanged, and the returned code is ParagonFileDevices'
        // own result.
        return ParagonFileDevices.formatDisk(index, type, label, fstype);
    }

    @Override
    public int setAoaLicense(String path, byte[] pBuf, int datalen) {
        return 0;
    }

    @Override
    public int getDeviceFirmwareVersion(String deviceSN) {
        // The serial argument is not forwarded; the version always comes from the local device.
        return ParagonFileDevices.getLocalDeviceFrVersion();
    }

    @Override
    public int upgradeFirmwareStart() {
        return 0;
    }

    @Override
    public int updateDeviceFirmware(final byte[] pUpdateFileBuffer, final long i_updateFileLen) {
        // Buffer and declared length are handed over as given. upgradeFirmwareStart and
        // upgradeFirmwareEnd return 0 without touching the device, so this call alone reaches the
        // update code.
        return ParagonFileDevices.startUpdateLocalDeviceFirmwareWithData(pUpdateFileBuffer, i_updateFileLen);
    }

    @Override
    public int upgradeFirmwareEnd() {
        return 0;
    }

    @Override
    public Object openFile(String path, int openFlag) {
        if (!FileUtil.pathIsEmpty(path)) {

        }
        return null;
    }

    @Override
    public long seekFile(Object fd, long seekPos) {
        if (fd == null) {
            return 0;
        }
        return 0;
    }

    @Override
    public int readFile(Object fd, byte[] buf, long bufLen) {
        return 0;
    }

    @Override
    public int writeFile(Object fd, byte[] buf, int bufLen) {
        return 0;
    }

    @Override
    public int closeFile(Object fd) {
        return 0;
    }

    @Override
    public void flush(String path) {

    }

    @Override
    public List<FileInfo> getFileListForPath(String path) {
        return mFileOpt.getFileListForPath(path);
    }

    @Override
    public List<FileInfo> getFileListForPath(String path, int start, int length, int sortType, boolean isNeedRefreshDBData) {
        return mFileOpt.getFileListForPath(path, start, length, sortType, isNeedRefreshDBData);
    }

    @Override
    public List<FileInfo> getFileListForSearchPath(String path, String searchContent, long start, long length, int sortType, boolean longRetain) {
        return mFileOpt.getFileListForSearchPath(path, searchContent, start, length, sortType, longRetain);
    }

    @Override
    public List<FileInfo> getFileListForType(int fileType, int start, int length, int sortType, boolean needRefreshDB) {
        // The int start and length widen to long in ParagonFileOpt. There, a length of -1 returns
        // the whole list, and any other length cuts out a page beginning at start.
        return mFileOpt.getFileListForType(fileType, start, length, sortType, needRefreshDB);
    }

    @Override
    public FileInfo getFileInfoForPath(String path) {
        return mFileOpt.getFileInfoForPath(path);
    }

    @Override
    public List<FileInfo> getFileDirListForPath(String path) {
        return null;
    }

    @Override
    public int vsGetPartInfo(String s, AOADevicePartInfo aoaDevicePartInfo) {
        return mFileOpt.vsGetPartInfo(s, aoaDevicePartInfo);
    }

    @Override
    public int vsSearch(String s, int i, String s1, UstorageSearchInfo ustorageSearchInfo) {
        return mFileOpt.vsSearch(s, i, s1, ustorageSearchInfo);
    }

    @Override
    public int createFile(String path, boolean isFile, long fileAttributes) {
        if (FileUtil.pathIsEmpty(path)) {

        }
        return -1;
    }

    @Override
    public int renameFile(String pathA, String pathB) {
        if (FileUtil.pathIsEmpty(pathA) && FileUtil.pathIsEmpty(pathB)) {

        }
        return -1;
    }

    @Override
    public int deleteFile(String path, boolean isFolder) {
        if (FileUtil.pathIsEmpty(path)) {

        }
        return -1;
    }

    @Override
    public boolean isFileExistAtPath(String path) {
        return false;
    }

    @Override
    public int moveFile(String sourcePath, String destFullName) {
        if (!FileUtil.pathIsEmpty(sourcePath) && !FileUtil.pathIsEmpty(destFullName)) {

        }
        return -1;
    }

    @Override
    public int checkFirmwareIsValid(byte[] pUpdateFileBuffer, long i_updateFileLen) {
        return -1;
    }

    @Override
    public int readFileFromPath(String path, String dstPath, int fd, long offset, ProccessPointInfo pro) {
        // The path, descriptor, offset and progress holder go to ParagonFileOpt unchanged, and its
        // return code comes back as is.
        return mFileOpt.readFileFromPath(path, dstPath, fd, offset, pro);
    }

    @Override
    public int writeFileFromPath(String srcPath, String dstPath, int fd, long offset, ProccessPointInfo pro) {
        return mFileOpt.writeFileFromPath(srcPath, dstPath, fd, offset, pro);
    }

    @Override
    public int readFileFromPath2ExtendSD(DocumentFile mDocumentFile, String srcPath, String dstPath, int dsd, long offset, ProccessPointInfo pro) {
        return mFileOpt.readFileFromPath2ExtendSD(mDocumentFile, srcPath, dstPath, dsd, offset, pro);
    }

    @Override
    public void beginScanAllFileHandle() {
        mFilesClassifyHandler.beginScanAllFile();
    }

    /**
     * 停止文件分类
     */
    @Override
    public void stopScanAllFileHandle() {
        mFilesClassifyHandler.stopScanAllFile();
    }

    @Override
    public int initFileSystem(int fstype) {
        return -1;
    }

    @Override
    public void stopFileSystem(int fstype) {
    }
}
