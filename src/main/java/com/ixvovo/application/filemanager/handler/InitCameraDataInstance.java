/*
 * A process-wide holder for the camera files found in one save directory, kept as an all-files
 * list, a photo list, a video list, a map of time tag groups and a selection list. initCamerData
 * rebuilds the file, photo and video lists from disk, and selectHeadIdDay should then be called to
 * regroup them by tag. Other code such as the delete dialog gets these lists through the getters
 * and edits them in place. The static lock guards singleton creation and the selection scans.
 */
package com.ixvovo.application.filemanager.handler;

import android.os.Handler;
import android.os.Message;

import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filenodehandler.AdapterType;
import com.ixvovo.application.filenodehandler.ComparatorFile;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.UtilTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class InitCameraDataInstance
{
    /**
     * Handler message codes: 2 is sent by getAllSelectedFileNode(Handler, int), and the delete
     * dialog sends 5 before deleting and 3 after.
     */
    public static final int INIT_CAMERA_DATA_SELECT_OR_UNSELECT = 1;
    public static final int INIT_CAMERA_GET_SELECT_DATA = 2;
    public static final int INIT_CAMERA_DELETE_DATA = 3;
    public static final int INIT_CAMERA_REFLASH_BOTTOM_STATUS = 4;
    public static final int INIT_CAMERA_START_DELETE_DATA = 5;
    public static final int INIT_CAMERA_DATA_FINISH = 120;
    public static final int INIT_CAMERA_DATA_NO = 121;
    private static InitCameraDataInstance instance;
    /**
     * One lock shared by getInstance and both getAllSelectedFileNode variants, so a selection scan
     * and first creation never overlap.
     */
    private static Lock reentantLock = new ReentrantLock();
    private List<FileNode> fileArray = new ArrayList();
    private List<FileNode> fileSelectArray = new ArrayList();
    private LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays = new LinkedHashMap();
    private LinkedList<FileNode> filePhototArray = new LinkedList();
    private ArrayList<FileNode> fileVideoArray = new ArrayList();
    private Handler mHandler;
    private boolean mIsPhotoViewChange = false;

    /**
     * Double-checked creation: the unlocked null test skips locking once an instance exists, and
     * the locked re-test stops two threads from both creating one.
     */
    public static InitCameraDataInstance getInstance()
    {
        if (instance == null) {
            try
            {
                reentantLock.lock();
                if (instance == null)
                    instance = new InitCameraDataInstance();
            }
            finally {
                reentantLock.unlock();
            }
        }

        return instance;
    }

    /**
     * Builds new lists locally and swaps them in at the end, so a failed directory listing just
     * leaves the lists empty.
     */
    public void initCamerData(Handler handler)
    {
        this.mHandler = handler;
        String saveCameraDataPath = AppPathInfo.getSaveCameraDataPath2AndroidO();
        List<FileNode> fileArrayTemp = new ArrayList();
        LinkedList<FileNode> photoArrayTemp = new LinkedList();
        ArrayList<FileNode> videoArrayTemp = new ArrayList();

        File fileManger = new File(saveCameraDataPath);
        // listFiles returns null when the path is missing or is not a directory, so that case
        // skips the loop.
        File[] files = fileManger.listFiles();
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                File file = files[i];
                // Skip hidden entries and directories
                if ((file.getName().startsWith(".")) || (!file.isFile()))
                {
                    continue;
                }

                FileNode fileNode = new FileNode();

                fileNode.setmFileName(file.getName());
                fileNode.setmFilePath(file.getPath());
                fileNode.setmFileCreateTime(file.lastModified());
                fileNode.setmFileIsSelected(false);

                String ext = UtilTools.getFileTypeFromName(file.getName());
                int fileType = AdapterType.getFileTypeMarked(ext);
                fileNode.setmFileType(fileType);
                // The index is the position in the raw listing, counting skipped entries, so
                // indexes can have gaps.
                fileNode.setIndex(i);

                String time = UtilTools.getTimeFromLong(file.lastModified());
                fileNode.setmFileTime(time);
                String timetag = UtilTools.getTimeTag(time);
                fileNode.setTimtTag(timetag);

                fileArrayTemp.add(fileNode);
                if (fileType == 1)
                    photoArrayTemp.add(fileNode);
                else if (fileType == 2) {
                    videoArrayTemp.add(fileNode);
                }
            }
        }

        // Clearing empties the old list objects in place, so anyone still holding one from a
        // getter sees it empty, not stale, before the new lists replace them.
        this.fileArray.clear();
        this.filePhototArray.clear();
        this.fileVideoArray.clear();

        this.fileArray = fileArrayTemp;
        this.filePhototArray = photoArrayTemp;
        this.fileVideoArray = videoArrayTemp;

        // ComparatorFile sorts newest first, which also fixes the group order that selectHeadIdDay
        // later builds from fileArray.
        Collections.sort(this.fileArray, new ComparatorFile());
        Collections.sort(this.filePhototArray, new ComparatorFile());
        Collections.sort(this.fileVideoArray, new ComparatorFile());
    }

    // Groups files by time tag and gives every file the head id of its group
    public void selectHeadIdDay()
    {
        // Example: sorted tags A, A, B give head ids 0, 0, 1 and a map with A holding two nodes
        // and B holding one, in first-seen order.
        LinkedHashMap timeTagArrayTemp = new LinkedHashMap();
        HashMap<String, Integer> headIdArray = new HashMap();
        int HeadId = 0;

        for (FileNode f : this.fileArray)
        {
            String timeTag = f.getTimtTag();
            if (!timeTagArrayTemp.containsKey(timeTag))
            {
                LinkedList subFileArray = new LinkedList();
                subFileArray.add(f);
                timeTagArrayTemp.put(timeTag, subFileArray);
                f.setHeadId(HeadId);
                headIdArray.put(timeTag, Integer.valueOf(HeadId));
                HeadId++;
            }
            else {
                LinkedList subFileArray = (LinkedList)timeTagArrayTemp.get(timeTag);
                subFileArray.addLast(f);
                f.setHeadId(((Integer)headIdArray.get(timeTag)).intValue());
            }
        }

        // The old map is emptied in place before it is replaced, the same swap used in
        // initCamerData.
        this.timeTagArrays.clear();
        this.timeTagArrays = timeTagArrayTemp;
    }

    /**
     * Marks every file and adds it to (or removes it from) the selection list.
     */
    public void setCameraDataIsSelectAll(boolean isSelectAll)
    {
        // Both the per-node flag and fileSelectArray are updated, so the two ways of reading the
        // selection stay in step; only nodes in fileArray are touched.
        for (FileNode f : this.fileArray)
        {
            f.setmFileIsSelected(isSelectAll);
            if (isSelectAll)
                addSelectArray(f);
            else
                removeSelectArray(f);
        }
    }

    /**
     * Finds the selection from each node's flag, not from fileSelectArray, and returns a new list
     * in fileArray order.
     */
    public List<FileNode> getAllSelectedFileNode()
    {
        reentantLock.lock();
        List selectedFileNodeList = new ArrayList();
        for (FileNode f : this.fileArray)
        {
            if (f.ismFileIsSelected())
                selectedFileNodeList.add(f);
        }

        reentantLock.unlock();
        return selectedFileNodeList;
    }

    /**
     * Runs the same scan on a new thread and sends it as message 2, with arg1 set to the caller's
     * code so the handler can tell requests apart.
     */
    public void getAllSelectedFileNode(final Handler handler, final int message)
    {
        new Thread()
        {
            public void run() {
                InitCameraDataInstance.reentantLock.lock();
                List selectedFileNodeList = new ArrayList();
                for (FileNode f : InitCameraDataInstance.this.fileArray)
                {
                    if (f.ismFileIsSelected())
                        selectedFileNodeList.add(f);
                }
                Message msg = Message.obtain();
                msg.obj = selectedFileNodeList;
                msg.arg1 = message;
                msg.what = 2;
                // The message is sent while the lock is still held, and the unlock follows.
                handler.sendMessage(msg);
                InitCameraDataInstance.reentantLock.unlock();
            }
        }
        .start();
    }

    public void addSelectArray(FileNode fileNode)
    {
        // contains uses equals, so a node equal to one already selected is not added twice.
        if (!this.fileSelectArray.contains(fileNode))
            this.fileSelectArray.add(fileNode);
    }

    public void removeSelectArray(FileNode fileNode)
    {
        // List.remove drops only the first equal element and does nothing if the node is absent.
        this.fileSelectArray.remove(fileNode);
    }

    public List<FileNode> getFileArray()
    {
        return this.fileArray;
    }

    public LinkedHashMap<String, LinkedList<FileNode>> getTimeTagArrays() {
        return this.timeTagArrays;
    }

    public List<FileNode> getFileSelectArray() {
        return this.fileSelectArray;
    }

    public LinkedList<FileNode> getFilePhototArray() {
        return this.filePhototArray;
    }

    public ArrayList<FileNode> getFileVideoArray() {
        return this.fileVideoArray;
    }

    public boolean ismIsPhotoViewChange() {
        return this.mIsPhotoViewChange;
    }

    public void setmIsPhotoViewChange(boolean mIsPhotoViewChange) {
        this.mIsPhotoViewChange = mIsPhotoViewChange;
    }
}
