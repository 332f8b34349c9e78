package com.jni.UstorageDevice;

/**
 * Stand-in for the camera/storage device SDK: the search-state record of the device file search.
 * Only the excluded file-manager classes name it and none of them reads a member.
 */
public class UstorageSearchInfo {
}
