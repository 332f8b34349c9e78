package com.ixvovo.application.bean;

/**
 * One saved picture, video or PDF file as listed by the album and the PDF manager.
 */
public class FileNode {

	private String mFileName = "";
	private String mFilePath = "";
	/**
	 * Last-modified time in ms; ComparatorFile sorts on it.
	 */
	private long mFileCreateTime = 0;
	private boolean mFileIsSelected = false;
	/**
	 * Kind from AdapterType.getFileTypeMarked: 1 picture, 2 video.
	 */
	private int mFileType = 0;
	/**
	 * Position in the raw folder listing.
	 */
	private int index = 0;
	/**
	 * Formatted modification time, as UtilTools.getTimeFromLong gives it.
	 */
	private String mFileTime = "";
	/**
	 * Day the file belongs to (UtilTools.getTimeTag); files of one day share a header.
	 */
	private String timtTag = "";
	/**
	 * Header group number given by InitCameraDataInstance.selectHeadIdDay, one per time tag.
	 */
	private int headId = 0;
	/**
	 * Size for display, such as "1.2MB".
	 */
	private String mFileSize = "";
	/**
	 * Size in bytes, as a string.
	 */
	private String mFileSizeLong = "";
	/**
	 * Video length "HH:MM:SS", filled in lazily by the album grid; empty until then.
	 */
	private String timgLength = "";

	public String getmFileName() {
		return mFileName;
	}

	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public String getmFilePath() {
		return mFilePath;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public long getmFileCreateTime() {
		return mFileCreateTime;
	}

	public void setmFileCreateTime(long mFileCreateTime) {
		this.mFileCreateTime = mFileCreateTime;
	}

	public boolean ismFileIsSelected() {
		return mFileIsSelected;
	}

	public void setmFileIsSelected(boolean mFileIsSelected) {
		this.mFileIsSelected = mFileIsSelected;
	}

	public int getmFileType() {
		return mFileType;
	}

	public void setmFileType(int mFileType) {
		this.mFileType = mFileType;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getmFileTime() {
		return mFileTime;
	}

	public void setmFileTime(String mFileTime) {
		this.mFileTime = mFileTime;
	}

	public String getTimtTag() {
		return timtTag;
	}

	public void setTimtTag(String timtTag) {
		this.timtTag = timtTag;
	}

	public int getHeadId() {
		return headId;
	}

	public void setHeadId(int headId) {
		this.headId = headId;
	}

	public String getmFileSize() {
		return mFileSize;
	}

	public void setmFileSize(String mFileSize) {
		this.mFileSize = mFileSize;
	}

	public void setmFileSizeLong(String mFileSizeLong) {
		this.mFileSizeLong = mFileSizeLong;
	}

	public String getTimgLength() {
		return timgLength;
	}

	public void setTimgLength(String timgLength) {
		this.timgLength = timgLength;
	}
}
