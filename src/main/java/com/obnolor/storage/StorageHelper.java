package com.obnolor.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obnolor.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

/**
 * Disk side of Storage for logged-in users.
 *
 * dev_path (the app's private files folder) holds users.dat, global.ini and one folder per user
 * with cameras.dat, collections.dat and the camera covers as &lt;camera id&gt;.jpg. The lists are
 * written with object streams. data_path (the external DCIM files folder) holds the albums, one
 * folder per camera under obnolor/&lt;user id&gt;/&lt;camera id&gt;, whose pictures and videos are
 * named by their time, yyyyMMddHHmmss plus the extension.
 */
class StorageHelper {
    private static final String USERS_FILE = "users.dat";
    private static final String GLOBAL_INI_FILE = "global.ini";
    private static final String CAMERAS_FILE = "cameras.dat";
    private static final String COLLECTIONS_FILE = "collections.dat";
    private static final String ALBUM_ROOT = "obnolor";

    private static final String INI_PUSH_MODE = "push_mode";
    private static final String INI_FORBIDDEN_WITH_MOBILE = "forbidden_with_mobile";

    public static void create_work_folder(String dev_path, String data_path) {
        FileSystemObject.mkdirs(dev_path);
        FileSystemObject.mkdirs(data_path + "/" + ALBUM_ROOT);
    }

    public static ArrayList<USER_INFO> get_users_list(String dev_path) {
        ArrayList<USER_INFO> list = read_list(dev_path + "/" + USERS_FILE);
        return list;
    }

    public static void save_users_list(ArrayList<USER_INFO> list, String dev_path) {
        write_list(list, dev_path + "/" + USERS_FILE);
    }

    /**
     * A missing or unreadable file gives the defaults of GLOBAL_INI_BEAN.
     */
    public static GLOBAL_INI_BEAN get_global_ini(String dev_path) {
        GLOBAL_INI_BEAN ini = new GLOBAL_INI_BEAN();
        File file = new File(dev_path + "/" + GLOBAL_INI_FILE);
        if (!file.exists()) {
            return ini;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            Properties properties = new Properties();
            properties.load(fis);
            String push_mode = properties.getProperty(INI_PUSH_MODE);
            if (push_mode != null) {
                ini.setPUSH_MODE(Storage.PUSH_MODE.valueOf(push_mode));
            }
            String forbidden = properties.getProperty(INI_FORBIDDEN_WITH_MOBILE);
            if (forbidden != null) {
                ini.set_forbidden_with_mobile(Boolean.parseBoolean(forbidden));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(fis);
        }
        return ini;
    }

    public static void save_global_ini(GLOBAL_INI_BEAN ini, String dev_path) {
        Properties properties = new Properties();
        properties.setProperty(INI_PUSH_MODE, ini.getPUSH_MODE().name());
        properties.setProperty(INI_FORBIDDEN_WITH_MOBILE, String.valueOf(ini.get_forbidden_with_mobile()));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dev_path + "/" + GLOBAL_INI_FILE);
            properties.store(fos, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }
    }

    /**
     * Deletes the user's lists and covers and the user's whole album tree.
     */
    public static void remove_user(String user_id, String dev_path, String data_path, Context context) {
        delete_tree(new File(dev_path + "/" + user_id), context);
        delete_tree(new File(data_path + "/" + ALBUM_ROOT + "/" + user_id), context);
    }

    /**
     * Moves everything inside old_path into new_path (created if missing), then removes old_path.
     * A missing old_path, or one equal to new_path, does nothing.
     */
    public static void import_dir(String old_path, String new_path) {
        File old_dir = new File(old_path);
        File new_dir = new File(new_path);
        if (!old_dir.isDirectory() || old_dir.getAbsolutePath().equals(new_dir.getAbsolutePath())) {
            return;
        }
        new_dir.mkdirs();
        File[] files = old_dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    import_dir(f.getAbsolutePath(), new_path + "/" + f.getName());
                } else {
                    move_file(f.getAbsolutePath(), new_path + "/" + f.getName());
                }
            }
        }
        old_dir.delete();
    }

    /**
     * Moves one file, replacing new_path. Falls back to copy and delete when a rename is not
     * possible (another volume). Returns false if old_path is missing or the move failed.
     */
    public static boolean move_file(String old_path, String new_path) {
        File src = new File(old_path);
        File dst = new File(new_path);
        if (!src.isFile() || src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            return false;
        }
        if (dst.exists()) {
            dst.delete();
        }
        if (src.renameTo(dst)) {
            return true;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            close(fos);
            dst.delete();
            return false;
        } finally {
            close(fis);
            close(fos);
        }
        return src.delete();
    }

    /**
     * Reads the user's cameras with their covers and makes sure each camera has its album folder.
     */
    public static ArrayList<CAMERA_INFO> get_camera_list(String user_id, String dev_path, String data_path) {
        ArrayList<CAMERA_INFO> list = read_list(dev_path + "/" + user_id + "/" + CAMERAS_FILE);
        for (CAMERA_INFO info : list) {
            String cover = dev_path + "/" + user_id + "/" + info.getId() + ".jpg";
            if (FileSystemObject.is_exist_file(cover)) {
                info.SetCover(BitmapFactory.decodeFile(cover));
            }
            get_album_folder(user_id, info.getId(), data_path);
        }
        return list;
    }

    /**
     * Writes the list and the covers; a camera without a cover loses its stored one.
     */
    public static void save_camera_list(String user_id, ArrayList<CAMERA_INFO> list, String dev_path) {
        String user_dir = dev_path + "/" + user_id;
        FileSystemObject.mkdirs(user_dir);
        write_list(list, user_dir + "/" + CAMERAS_FILE);
        for (CAMERA_INFO info : list) {
            String cover_path = user_dir + "/" + info.getId() + ".jpg";
            Bitmap cover = info.GetCover();
            if (cover == null) {
                if (FileSystemObject.is_exist_file(cover_path)) {
                    FileSystemObject.delete(cover_path);
                }
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                cover.compress(Bitmap.CompressFormat.JPEG, 100, out);
                FileSystemObject.write_file(out.toByteArray(), cover_path);
            }
        }
    }

    /**
     * Storage has already put the camera into its list; this creates the album folder and records
     * the id on disk, so the camera is kept even before the next full save of the list.
     */
    public static void add_camera(String user_id, String camera_id, String dev_path, String data_path) {
        get_album_folder(user_id, camera_id, data_path);

        String file = dev_path + "/" + user_id + "/" + CAMERAS_FILE;
        ArrayList<CAMERA_INFO> list = read_list(file);
        for (CAMERA_INFO info : list) {
            if (info.getId().equals(camera_id)) {
                return;
            }
        }
        CAMERA_INFO info = new CAMERA_INFO();
        info.setId(camera_id);
        list.add(info);
        FileSystemObject.mkdirs(dev_path + "/" + user_id);
        write_list(list, file);
    }

    /**
     * Deletes the camera's album, its cover and its entry in the stored list.
     */
    public static void remove_camera(String user_id, String camera_id, String dev_path, String data_path, Context context) {
        delete_tree(new File(data_path + "/" + ALBUM_ROOT + "/" + user_id + "/" + camera_id), context);

        String user_dir = dev_path + "/" + user_id;
        String cover_path = user_dir + "/" + camera_id + ".jpg";
        if (FileSystemObject.is_exist_file(cover_path)) {
            FileSystemObject.delete(cover_path);
        }

        String file = user_dir + "/" + CAMERAS_FILE;
        ArrayList<CAMERA_INFO> list = read_list(file);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(camera_id)) {
                list.remove(i);
                write_list(list, file);
                break;
            }
        }
    }

    public static ArrayList<Storage.COLLECTION_INFO> get_collections_list(String user_id, String dev_path) {
        ArrayList<Storage.COLLECTION_INFO> list = read_list(dev_path + "/" + user_id + "/" + COLLECTIONS_FILE);
        return list;
    }

    public static void save_collections_list(String user_id, ArrayList<Storage.COLLECTION_INFO> list, String dev_path) {
        FileSystemObject.mkdirs(dev_path + "/" + user_id);
        write_list(list, dev_path + "/" + user_id + "/" + COLLECTIONS_FILE);
    }

    /**
     * Album folder of one camera, created if missing.
     */
    public static String get_album_folder(String user_id, String camera_id, String data_path) {
        String folder = data_path + "/" + ALBUM_ROOT + "/" + user_id + "/" + camera_id;
        if (!FileSystemObject.is_exist_file(folder)) {
            FileSystemObject.mkdirs(folder);
        }
        return folder;
    }

    /**
     * The camera's pictures (png, jpg) and videos (avi, 3gp, mov, mp4), newest first. Only
     * non-empty files named yyyyMMddHHmmss.ext are listed; the name gives the date.
     */
    public static ArrayList<ALBUM_ITEM> get_local_records_list(String user_id, String camera_id, String data_path) {
        ArrayList<ALBUM_ITEM> list = new ArrayList<ALBUM_ITEM>();
        String folder = data_path + "/" + ALBUM_ROOT + "/" + user_id + "/" + camera_id;
        if (!FileSystemObject.is_exist_file(folder)) {
            return list;
        }

        ArrayList<File> files = new ArrayList<File>();
        FileSystemObject.getFiles(files, folder);
        for (File f : files) {
            if (!f.isFile() || f.length() == 0) {
                continue;
            }
            String name = f.getName();
            boolean image;
            if (name.matches("^\\d{14}\\.(png|jpg)$")) {
                image = true;
            } else if (name.matches("^\\d{14}\\.(avi|3gp|mov|mp4)$")) {
                image = false;
            } else {
                continue;
            }
            Date date = Tools.StrToDate(name.substring(0, 14));
            if (date == null) {
                continue;
            }
            ALBUM_ITEM item = new ALBUM_ITEM();
            item.setImage(image);
            item.setSize(f.length());
            item.setDate(date);
            item.setPath(f.getAbsolutePath());
            list.add(item);
        }

        Collections.sort(list, new Comparator<ALBUM_ITEM>() {
            @Override
            public int compare(ALBUM_ITEM o1, ALBUM_ITEM o2) {
                return o2.getDate().compareTo(o1.getDate());
            }
        });
        return list;
    }

    /**
     * Empties the camera's album folder; the folder itself stays.
     */
    public static void delete_local_records_list(String user_id, String camera_id, String data_path, Context context) {
        String folder = data_path + "/" + ALBUM_ROOT + "/" + user_id + "/" + camera_id;
        ArrayList<File> files = new ArrayList<File>();
        FileSystemObject.getFiles(files, folder);
        for (File f : files) {
            delete_tree(f, context);
        }
    }

    /**
     * Deletes a file or folder tree; files go through delete_file so the gallery forgets them.
     */
    private static void delete_tree(File file, Context context) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete_tree(child, context);
                }
            }
            file.delete();
        } else if (file.exists()) {
            FileSystemObject.delete_file(file.getAbsolutePath(), context);
        }
    }

    /**
     * A missing or unreadable file gives an empty list.
     */
    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> read_list(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return new ArrayList<T>();
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            return (ArrayList<T>) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<T>();
        } finally {
            close(ois);
        }
    }

    private static void write_list(ArrayList<? extends Serializable> list, String path) {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(path));
            oos.writeObject(list);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(oos);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
