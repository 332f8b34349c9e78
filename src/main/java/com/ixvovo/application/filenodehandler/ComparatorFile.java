/*
 * Sorts file nodes by modification time; InitCameraDataInstance uses it for its three lists.
 */
package com.ixvovo.application.filenodehandler;

import com.ixvovo.application.bean.FileNode;

import java.util.Comparator;

// Orders files newest first
public class ComparatorFile
        implements Comparator<FileNode>
{
    public int compare(FileNode lhs, FileNode rhs)
    {
        // Example: lhs 100 and rhs 200 return 1, so the later rhs sorts first.
        if (lhs.getmFileCreateTime() < rhs.getmFileCreateTime())
            return 1;

        if (lhs.getmFileCreateTime() == rhs.getmFileCreateTime())
            return 0;

        return -1;
    }
}
