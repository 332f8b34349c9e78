/*
 * Builds FileInfo lists for the Paragon file manager. The type listing reads records from the
 * shared DLNAManager, converts each one to a FileInfo and cuts out the requested page. Fields hold
 * the values of the last query. isNeedGetAllFileInfo compares them with a new request and,
 * whenever it decides on a fetch, saves the new values through saveFileListValue. The path and
 * single-file queries build their results without reading storage.
 */
package com.renvenix.filemanager.paragonfilemanger;

import android.support.v4.provider.DocumentFile;

import com.renvenix.bean.FileInfo;
import com.renvenix.bean.ProccessPointInfo;
import com.renvenix.filemanager.SortingManager;
import com.renvenix.filemanager.localfilemanager.LocalFileOpt;
import com.renvenix.filesclassify.DLNAFileDBInfo;
import com.renvenix.filesclassify.DLNAManager;
import com.renvenix.utils.Constants;
import com.jni.AOADeviceHandle.AOADevicePartInfo;
import com.jni.UstorageDevice.UstorageSearchInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ParagonFileOpt {
    /**
     * Remembered query values; saveFileListValue overwrites all five together, and filePath and
     * searchKey start as null.
     */
    private int dlnaType = Constants.FileClassifiesType.FileTypeWithNone.getFileType();
    /**
     * Only its size is read here; while it is empty, isNeedGetAllFileInfo always asks for a fetch.
     */
    private ArrayList<FileInfo> mFileArray = new ArrayList<>();
    private int sourceType = LocalFileOpt.SourceType.SourceTypeWithNone.getSourceType();
    private int sortType;
    private String filePath;
    private String searchKey;
    private DLNAManager mDLNAManager = DLNAManager.getInstance();

    public List<FileInfo> getFileListForPath(String path) {
        return new ArrayList<>();
    }

    public List<FileInfo> getFileListForPath(String path, int needPageStartIndex, int needPageCacheLength, int sortType,
                                             boolean isNeedRefreshDBData) {
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        // Only the exact empty string returns early; any other path goes on to SortingManager with
        // the list built above.
        if ("".equals(path)) {
            return new ArrayList<>();
        }
        SortingManager.doSortFile(fileInfos, sortType);
        return fileInfos;
    }

    public List<FileInfo> getFileListForSearchPath(String path, String searchContent, long start, long length, int sortType, boolean longRetain) {
        return null;
    }

    public List<FileInfo> getFileListForType(int type, long start, long length, int sortType, boolean needRefreshDB) {
        // The decision call receives this object's remembered fields as its query values; start
        // and length are then applied to the fetched list as a page.
        List<FileInfo> array = isNeedGetAllFileInfo(start, sourceType, sourceType, sortType, filePath, dlnaType, searchKey, needRefreshDB) ? getAllFileListForType(type, sortType) : null;
        return getFileListForPageBeginIndex(start, length, array);
    }

    public FileInfo getFileInfoForPath(String path) {
        // An empty path gives null; any other path gives a FileInfo with default field values.
        if ("".equals(path)) {
            return null;
        }
        FileInfo fileInfo = new FileInfo();
        return fileInfo;
    }

    public int vsGetPartInfo(String s, AOADevicePartInfo aoaDevicePartInfo) {
        return -1;
    }

    public int vsSearch(String s, int i, String s1, UstorageSearchInfo ustorageSearchInfo) {
        return -1;
    }

    public int readFileFromPath(String path, String dstPath, int fd, long offset, ProccessPointInfo pro) {
        return 0;
    }

    public int writeFileFromPath(String srcPath, String dstPath, int fd, long offset, ProccessPointInfo pro) {
        File file = new File(srcPath);
        return 0;
    }

    public int readFileFromPath2ExtendSD(DocumentFile mDocumentFile, String srcPath, String dstPath, int dsd, long offset, ProccessPointInfo pro) {
        return 0;
    }

    private List<FileInfo> getAllFileListForType(int type, int sortType) {
        // The type and sort codes go to the DLNAManager singleton, and its record list is
        // converted one to one.
        List<DLNAFileDBInfo> array = mDLNAManager.getDlnaFileList(type, sortType);
        return changeDBFileInfoToISFileInfo(array);

    }

    private List<FileInfo> changeDBFileInfoToISFileInfo(List<DLNAFileDBInfo> array) {
        List<FileInfo> fileArray = new ArrayList<>();
        // One FileInfo per record, in the same order; an empty record list gives an empty result.
        for (int i = 0; i < array.size(); i++) {
            FileInfo fileInfo = new FileInfo();
            DLNAFileDBInfo dlnaFileDBInfo = array.get(i);
            fileInfo.setFileInfoValueForDBFileInfo(dlnaFileDBInfo);
            fileArray.add(fileInfo);
        }

        return fileArray;
    }

    /**
     * size is the start index and page is the page length. With 10 items, start 4 and length 3
     * give items 4 to 6. Start 8 and length 5 is cut down to the 2 remaining items, 8 and 9. Start
     * 10 or more leaves nothing and returns an empty list, and a negative start counts as 0. A
     * length of -1 returns the list itself, and any other result is a subList view backed by the
     * fetched list.
     */
    private List<FileInfo> getFileListForPageBeginIndex(long size, long page, List<FileInfo> array) {
        List<FileInfo> fileArray;
        int randomLength = 0;
        int bIndex = 0;
        fileArray = new ArrayList<>();
        if (page == -1) {
            return array;
        } else {
            long index = size <= 0 ? 0 : size;
            long begin = array.size() - index;
            if (begin < 1) {
                return fileArray;
            } else {
                bIndex = (int) index;
                randomLength = (int) (begin > page ? page : begin);
            }
        }
        return array.subList(bIndex, bIndex + randomLength);
    }

    private boolean isNeedGetAllFileInfo(long start, long length, int sourceType, int sortType, String filePath, int dlnaType, String searchKey, boolean isNeedRefreshDB) {
        boolean isNeed = false;
        // A fetch is needed when the cache is empty, a refresh is requested or paging restarts at
        // 0; otherwise the source, sort, path, type and search values are compared with the
        // remembered ones.
        if (mFileArray.size() == 0 || isNeedRefreshDB) {
            isNeed = true;
        } else if (start == 0) {
            isNeed = true;
        } else if ((this.sourceType != sourceType) || (this.sortType == sortType) || (sourceType == this.sourceType && !this.filePath.equals(filePath))
                || (this.sourceType == sourceType && this.dlnaType != dlnaType) || (this.sourceType == sourceType && !this.searchKey.equals(searchKey))) {
            isNeed = true;
        }
        if (isNeed) {
            // Saving only on a positive decision keeps the remembered values tied to the last
            // fetched list.
            saveFileListValue(sourceType, sortType, filePath, dlnaType, searchKey);
        }
        return isNeed;
    }

    private void saveFileListValue(int sourceType, int sortType, String filePath, int dlnaType, String searchKey) {
        this.sourceType = sourceType;
        this.sortType = sortType;
        this.filePath = filePath;
        this.dlnaType = dlnaType;
        this.searchKey = searchKey;
    }
}
