/*
 * Describes one file as a DLNA database record and classifies it by extension. initWithFileInfo
 * copies name, path and size from a FileInfo and takes the upper-cased text after the last dot as
 * the type. It then asks getFileTypeMark for a FileTypeMarked code, folds that code into dlnaType
 * 1 to 4 and formats the modification time. getFileTypeMark tests the type against fixed names and
 * hyphen-separated format lists in a set order, and the first match wins. isExist splits such a
 * list on hyphens and needs an exact, case-sensitive token match.
 */
package com.renvenix.filesclassify;

import com.renvenix.bean.FileInfo;
import com.renvenix.utils.UtilTools;

import java.util.Date;

public class DLNAFileDBInfo {
    public int dlnaType;
    public String fileTime;
    public String fileName;
    public String filePath;
    public String fileType;
    public long fileSize;
    /**
     * Compared with the upper-cased extension, so a name ending in .dir is marked as a folder.
     */
    private static String FOLDER_TYPE = "DIR";
    /**
     * Hyphen-separated tokens; isExist matches whole tokens only, so MP4 matches while MP does
     * not.
     */
    private final String SupportVideoFormat = "3G2-3GP-ASF-AVI-DIVX-FLV-M4V-MKV-MOV-MP4-MPG-M2TS-RM-RMVB-SWF-TS-TP-VOB-WEBM-WMV";
    private final String NoSupportVideoFormat = "";
    private final String SupportMusicFormat = "MP3-M4A-WAV-AAC-AIFF-AIFC-CAF-AIF-ADTS-SND-AU-SD2-AC3";
    /**
     * Some tokens contain a space, such as AAC PROTECTED; an extension taken after the last dot
     * would have to contain that space to match.
     */
    private final String NoSupportMusicFormat = "OGG-PCM-WMA-APE-AAC PROTECTED-MP3 VBR-AUDIBLE-FLAC-APPLE LOSSLESS-M4P";

    public void initWithFileInfo(FileInfo info) {
        fileName = info.getFileName();
        // Splits on literal dots and keeps the last piece: clip.final.mp4 gives MP4, while a name
        // without a dot, such as README, uses the whole name as the type.
        String[] strings = fileName.split("\\.");
        fileType = strings[strings.length - 1].toUpperCase();
        filePath = info.getFilePath();
        fileSize = info.getFileSize();
        // Marks outside the mapped groups, such as None, Folder, or the APK, CHM and ZIP codes,
        // leave dlnaType untouched, which is 0 on a fresh object.
        int fileMark = getFileTypeMark(fileType);
        // dlnaType: 1 音乐, 2 视频, 3 图片, 4 文档
        if (fileMark == FileTypeMarked.FileTypeMarkedMusic.getFileTypeMarked() ||
                fileMark == FileTypeMarked.FileTypeMarkedMusicNoSupport.getFileTypeMarked()) {
            dlnaType = 1;
        } else if (fileMark == FileTypeMarked.FileTypeMarkedMovie.getFileTypeMarked() ||
                fileMark == FileTypeMarked.FileTypeMarkedMovieNoSupport.getFileTypeMarked()) {
            dlnaType = 2;
        } else if (fileMark == FileTypeMarked.FileTypeMarkedPic.getFileTypeMarked() ||
                fileMark == FileTypeMarked.FileTypeMarkedPicNoSupport.getFileTypeMarked()) {
            dlnaType = 3;
        } else if (fileMark == FileTypeMarked.FileTypeMarkedDocument.getFileTypeMarked() ||
                fileMark == FileTypeMarked.FileTypeMarkedDocumentNoSupport.getFileTypeMarked() ||
                fileMark == FileTypeMarked.FileTypeMarkedPDF.getFileTypeMarked() ||
                fileMark == FileTypeMarked.FileTypeMarkedPPT.getFileTypeMarked() ||
                fileMark == FileTypeMarked.FileTypeMarkedTXT.getFileTypeMarked() ||
                fileMark == FileTypeMarked.FileTypeMarkedXLS.getFileTypeMarked() ||
                fileMark == FileTypeMarked.FileTypeMarkedHTML.getFileTypeMarked()) {
            dlnaType = 4;
        }
        // getFileMotifyTime is turned into a Date as milliseconds since the epoch before UtilTools
        // formats it.
        fileTime = UtilTools.dateFormat(new Date(info.getFileMotifyTime()));
    }

    /**
     * 根据文件类型，支持的文件格式，得到文件分类
     *
     * @param filePathType :文件类型
     * @return 文件类型标识
     */
    public int getFileTypeMark(String filePathType) {
        // Stays None (0) when nothing matches, for example EXE.
        FileTypeMarked fileTypeMark = FileTypeMarked.FileTypeMarkedNone;
        // Upper-casing lets mp3 and Mp3 match the upper-case names and tokens.
        String fileType = filePathType.toUpperCase();
        if (fileType.equals(FOLDER_TYPE)) { //文件夹
            fileTypeMark = FileTypeMarked.FileTypeMarkedFolder;
        } else if (fileType.equals("TIFF") || fileType.equals("TIF") || fileType.equals("JPG") || fileType.equals("JPEG")
                || fileType.equals("GIF") || fileType.equals("PNG") || fileType.equals("ICO") || fileType.equals("ICNS")
                || fileType.equals("CUR") || fileType.equals("XBM") || fileType.equals("BMP") || fileType.equals("BMPF") || fileType.equals("NEF")) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedPic; //支持图片
        } else if (fileType.equals("TIF")) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedPicNoSupport;//不支持图片
        } else if (isExist(filePathType, SupportMusicFormat, fileType)) {
            // Lists are tested supported before unsupported and music before video, so a token
            // found in two lists takes the earlier group.
            fileTypeMark = FileTypeMarked.FileTypeMarkedMusic;//音乐
        } else if (isExist(filePathType, NoSupportMusicFormat, fileType)) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedMusicNoSupport;//不支持音乐
        } else if (isExist(filePathType, SupportVideoFormat, fileType)) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedMovie;//电影
        } else if (isExist(filePathType, NoSupportVideoFormat, fileType)) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedMovieNoSupport;//不支持电影
        } else if (fileType.equals("DOC") || fileType.equals("DOCX") || fileType.equals("PAGES") || fileType.equals("RTF")) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedDocument;//文档
        } else if (fileType.equals("TXT")) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedTXT;//文档
        } else if (fileType.equals("XLS") || fileType.equals("XLSX") || fileType.equals("NUMBERS")) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedXLS;//文档
        } else if (fileType.equals("PPT") || fileType.equals("PPTX") || fileType.equals("KEY") || fileType.equals("KEYNOTE")) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedPPT;//文档
        } else if (fileType.equals("PDF")) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedPDF;//文档
        } else if (fileType.equals("HTML") || fileType.equals("HTM") || fileType.equals("XML") || fileType.equals("XHTML")) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedHTML;//文档
        } else if (fileType.equals("APK")) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedAPKNoSupport;//不支持 APK
        } else if (fileType.equals("CHM")) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedCHMNoSupport;//不支持 CHM
        } else if (fileType.equals("SWF")) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedSWFNoSupport;//不支持 SWF
        } else if (fileType.equals("ZIP") || fileType.equals("RAR")) {
            fileTypeMark = FileTypeMarked.FileTypeMarkedZIPNoSupport;//不支持 ZIP RAR
        }
        return fileTypeMark.getFileTypeMarked();
    }

    /**
     * 文件分类type
     */
    public enum FileTypeMarked {
        FileTypeMarkedNone(0),//未分类
        FileTypeMarkedFolder(1),    //文件夹
        FileTypeMarkedPic(2),       // 图片
        FileTypeMarkedPicNoSupport(3),       // 不支持图片
        FileTypeMarkedMusic(4),       // 音乐
        FileTypeMarkedMusicNoSupport(5),     //不支持的音乐
        FileTypeMarkedMovie(6),    //电影
        FileTypeMarkedMovieNoSupport(7),     //不支持的电影
        FileTypeMarkedDocument(8),    //文档
        FileTypeMarkedDocumentNoSupport(9), //不支持的文档
        FileTypeMarkedTXT(10),    //TXT文档
        FileTypeMarkedXLS(11),    //XLS文档
        FileTypeMarkedPPT(12),    //PPT文档
        FileTypeMarkedPDF(13),    //PDF文档
        FileTypeMarkedHTML(14),    //HTML文档
        FileTypeMarkedVCF(15),    //电话本文件
        FileTypeMarkedAPKNoSupport(16),    //不支持的APK文件
        FileTypeMarkedCHMNoSupport(17),    //不支持的CHM文件
        FileTypeMarkedSWFNoSupport(18),    //不支持的SWF文件
        FileTypeMarkedZIPNoSupport(19),    //不支持的ZIP文件
        FileTypeMarkedRARNoSupport(20),   //不支持的RAR文件
        ;

        /**
         * The numeric code given by each constant; initWithFileInfo compares these values rather
         * than the constants themselves.
         */
        private int fileTypeMarked = 0;

        FileTypeMarked(int value) {
            this.fileTypeMarked = value;
        }

        public int getFileTypeMarked() {
            return fileTypeMarked;
        }
    }

    /**
     * Returns the text after the last dot with its case kept: photo.png gives png, and a.b/file
     * gives b/file because the whole path is split.
     */
    public String getFileType(String path) {
        String[] mm = path.split("\\.");
        return mm[mm.length - 1];
    }

    public boolean isExist(String path, String hh, String fileType) {
        // Exact, case-sensitive token comparison, so callers pass the upper-cased type; it returns
        // at the first matching token.
        String[] mm = hh.split("-");
        for (int i = 0; i < mm.length; i++) {
            if (mm[i].equals(fileType)) {
                return true;
            }
        }
        return false;
    }
}
