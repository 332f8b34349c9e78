/*
 * Keeps app-wide storage state in static fields: the internal and external paths, the saved user
 * list with one current user, that user's cameras and collections, and a second camera list used
 * when uccam is true. init must run first, because most methods return early or return an empty
 * value while m_context is null. User and collection changes are written through StorageHelper as
 * they happen, and camera calls go either to camera_list with StorageHelper or to
 * uccam_cameras_list with UCCamStorageHelper, chosen by uccam. The media methods write to and
 * query MediaStore, taking the Android Q relative-path route or the older DATA-column-and-scanner
 * route.
 */
package com.obnolor.storage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.obnolor.util.Tools;
import com.obnolor.webservice.WebService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;

/**
 * Every member is static, so one copy of this state is shared by the whole process. A caller that
 * holds a list returned from here sees later changes made by this class.
 */
public class Storage {
    /**
     * User type codes passed to update_user. ACCOUNT_USER makes v1/v2 the name and password,
     * QQ_USER and FACEBOOK_USER make them the open ID and access token, and OFFLINE_USER stores
     * neither.
     */
    static public final int OFFLINE_USER = 0;
    static public final int ACCOUNT_USER = 1;
    static public final int QQ_USER = 2;
    static public final int FACEBOOK_USER = 3;

    /**
     * Absolute path of the app's internal files directory, set once in init. Every StorageHelper
     * read and write of users, the global ini, cameras and collections gets this path.
     */
    static private String dev_path = "";
    /**
     * Path of the first external DCIM files directory returned in init. StorageHelper uses it for
     * camera folders and legacy album records, and import_old_data uses it as the copy target.
     */
    static private String data_path = "";
    /**
     * Only index 0 is read, to set data_path.
     */
    static private File[] data_files;
    /**
     * Starts with a default bean and is replaced in init by the copy that StorageHelper loads.
     * Each setter below changes it and saves the whole bean at once.
     */
    static private GLOBAL_INI_BEAN global_ini = new GLOBAL_INI_BEAN();
    /**
     * Order matters: update_user moves the user it touches to the end, so the last entry is the
     * one updated most recently.
     */
    static private ArrayList<USER_INFO> user_list = new ArrayList<USER_INFO>();
    /**
     * An empty string means no current user. Outside uccam mode, the camera and collection methods
     * use that to return early or return an empty value.
     */
    static private String m_user_id = "";
    /**
     * Cameras of m_user_id. set_current_user replaces this list object, and merge_cameras and
     * add_camera change it in place.
     */
    static private ArrayList<CAMERA_INFO> camera_list = new ArrayList<CAMERA_INFO>();
    /**
     * Collections of m_user_id, loaded in set_current_user and kept in step with the server by
     * merge_collections.
     */
    static private ArrayList<COLLECTION_INFO> collections_list = new ArrayList<COLLECTION_INFO>();

    /**
     * Switch read at call time by every camera method. When true they use uccam_cameras_list and
     * UCCamStorageHelper, and they no longer need a current user.
     */
    static public boolean uccam = false;
    /**
     * Loaded once in init by UCCamStorageHelper and never replaced afterwards. It is only changed
     * in place.
     */
    static private ArrayList<CAMERA_INFO> uccam_cameras_list = new ArrayList<CAMERA_INFO>();

    /**
     * Holds a single listener, and setting a new one replaces the old one. It fires after a
     * collection change is saved by merge_collections, add_collection, remove_collection,
     * update_collection_valid, update_collection_recent and update_collection_stream, but not by
     * update_collection_pwd.
     */
    static private collections_changed_listener m_collections_changed_listener;
    static public interface collections_changed_listener{
        public void on_collections_changed();
    };

    /**
     * Passing null turns notifications off, because every call site checks for null before firing.
     */
    static public void set_collections_changed_listener(collections_changed_listener listener){
        m_collections_changed_listener = listener;
    }

    /**
     * Value kept in global_ini, read by push_mode and written by set_push_mode.
     */
    static public enum PUSH_MODE{
        NEVER,
        IN_RUNNING,
        ALWAYS,
    }

    /**
     * Also serves as the initialized flag. The loading in init runs only while it is null, and
     * most methods return early while it is still null.
     */
    static private Context m_context;

    /**
     * Only the first call reads from disk. It creates the work folders before reading the users
     * list and global ini from dev_path, then loads the uccam cameras.
     */
    static public void init(Context context){
        if(m_context == null){
            dev_path = context.getApplicationContext().getFilesDir().getAbsolutePath();
            data_files = context.getApplicationContext().getExternalFilesDirs(Environment.DIRECTORY_DCIM);
            data_path = data_files[0].getPath();
            StorageHelper.create_work_folder(dev_path, data_path);
            user_list = StorageHelper.get_users_list(dev_path);
            global_ini = StorageHelper.get_global_ini(dev_path);
            uccam_cameras_list = UCCamStorageHelper.init(context);
        }
        // Set after the loading block, so every later call skips loading but still replaces the
        // stored context with the newest one passed in.
        m_context = context;
    }

    static public PUSH_MODE push_mode(){
        return global_ini.getPUSH_MODE();
    }

    static public void set_push_mode(PUSH_MODE pm){
        // Saves the whole ini right away, so the setting survives a restart without a separate
        // save call.
        global_ini.setPUSH_MODE(pm);
        StorageHelper.save_global_ini(global_ini, dev_path);
    }

    static public boolean forbidden_with_mobile(){
        return global_ini.get_forbidden_with_mobile();
    }

    /**
     * Saves the whole ini at once, the same way set_push_mode does.
     */
    static public void set_forbidden_with_mobile(boolean stop){
        global_ini.set_forbidden_with_mobile(stop);
        StorageHelper.save_global_ini(global_ini, dev_path);
    }

    /**
     * Returns the live list rather than a copy. Changes a caller makes reach disk only when a
     * later update_user, clear_user_latest or remove_user saves the list.
     */
    static public ArrayList<USER_INFO> get_users_info(){
        return user_list;
    }

    /**
     * Inserts or updates a user and marks it latest. Example: list [A,B,C] and update_user for B
     * sets B's fields and flag, records pos 1, then removes and appends B, giving [A,C,B]. An
     * unknown id D is appended as [A,B,C,D]. The list is saved in both cases, and the call does
     * nothing before init.
     */
    static public void update_user(String user_id, String v1, String v2, int user_type, String alias){
        if(m_context == null){
            return;
        }

        int pos = 0;
        boolean new_user = true;
        // Clears the latest flag on every entry first, so after the call only the matching user
        // carries it.
        for(USER_INFO item: user_list){
            item.setLatest(false);
            if(item.getId().equals(user_id)){
                // Records where the match sits, so the block after the loop can move it to the end
                // of the list.
                pos = user_list.indexOf(item);
                item.setUserType(user_type);
                item.setLatest(true);
                item.setAlias(alias);
                // The meaning of v1 and v2 depends on user_type. For OFFLINE_USER neither is
                // stored, and only the type, flag and alias change.
                if(user_type == ACCOUNT_USER){
                    item.setName(v1);
                    item.setPwd(v2);
                }else if(user_type == QQ_USER || user_type == FACEBOOK_USER){
                    item.setOpenID(v1);
                    item.setAccessToken(v2);
                }
                new_user = false;
            }
        }

        if(new_user){
            USER_INFO user_info = new USER_INFO();
            user_info.setId(user_id);
            user_info.setUserType(user_type);
            user_info.setLatest(true);
            user_info.setAlias(alias);
            if(user_type == ACCOUNT_USER){
                user_info.setName(v1);
                user_info.setPwd(v2);
            }else if(user_type == QQ_USER || user_type == FACEBOOK_USER){
                user_info.setOpenID(v1);
                user_info.setAccessToken(v2);
            }

            user_list.add(user_info);
        }else{
            // This local name points at the same list object as the field. Removing and re-adding
            // at pos moves the user to the end without copying the list.
            ArrayList<USER_INFO> user_list = Storage.user_list;
            USER_INFO item = user_list.remove(pos);
            user_list.add(item);
        }

        StorageHelper.save_users_list(user_list, dev_path);
    }

    /**
     * Drops the latest mark from every user and saves. Unlike its neighbours it has no m_context
     * check, so dev_path must already be set by init.
     */
    static public void clear_user_latest() {
        for(USER_INFO item: user_list){
            item.setLatest(false);
        }
        StorageHelper.save_users_list(user_list, dev_path);

    }

    /**
     * Removes the first user with a matching id, then has StorageHelper delete that user's stored
     * data and saves the shortened list. An unknown id changes nothing.
     */
    static public void remove_user(String user_id){
        if(m_context == null){
            return;
        }

        boolean exist = false;
        for(USER_INFO item: user_list){
            if(item.getId().equals(user_id)){
                exist = true;
                // Removing inside a for-each is only safe because of the break right after it.
                // Going on with the loop would throw ConcurrentModificationException.
                user_list.remove(item);
                break;
            }
        }

        if(exist){
            StorageHelper.remove_user(user_id, dev_path, data_path, m_context);
            StorageHelper.save_users_list(user_list, dev_path);
            // If the removed user was current, the current user is reset and the lists are
            // emptied. Camera and collection calls then return early until set_current_user picks
            // someone.
            if(m_user_id.equals(user_id)){
                m_user_id = "";
                camera_list.clear();
                collections_list.clear();
            }
        }
    }

    /**
     * Copies each current camera's folder from obnolor/<user>/<camera> under the external storage
     * root to the same relative path under data_path. This needs camera_list to be loaded for
     * m_user_id first.
     */
    static private void import_old_data(){
        String sd_path = FileSystemObject.getExternalPath();
        for(CAMERA_INFO info: camera_list){
            String old_path = sd_path + "/obnolor/" + m_user_id + "/" + info.getId();
            String new_path = data_path + "/obnolor/"
                    + m_user_id + "/" + info.getId();
            // Runs once for each camera in camera_list, so cameras added afterwards by
            // merge_cameras or add_camera are not copied by this call.
            StorageHelper.import_dir(old_path, new_path);
        }
    }

    /**
     * Switches the current user. It does nothing before init, when the id is already current, or
     * when the id is not in user_list. Otherwise it loads that user's cameras and collections and
     * copies old external data.
     */
    static public void set_current_user(String user_id){
        if(m_context == null){
            return;
        }

        if(m_user_id.equals(user_id)){
            return;
        }

        boolean exist = false;
        for(USER_INFO item: user_list){
            if(item.getId().equals(user_id)){
                exist = true;
                break;
            }
        }
        if(exist == false){
            return;
        }else{
            m_user_id = user_id;
        }
        // Clears the old list objects before replacing them, so a caller still holding a list from
        // get_cameras or get_collections sees it empty rather than showing another user's data.
        camera_list.clear();
        collections_list.clear();

        camera_list = StorageHelper.get_camera_list(user_id, dev_path, data_path);
        collections_list = StorageHelper.get_collections_list(user_id, dev_path);

        // Must come after camera_list is loaded, because import_old_data walks camera_list to
        // build its paths.
        import_old_data();
    }

    /**
     * Returns m_user_id only while that id is still in user_list. Otherwise, or before init, it
     * returns an empty string.
     */
    static public String get_current_user_id(){
        if(m_context == null){
            return "";
        }

        if(m_user_id.equals("")){
            return "";
        }

        for(USER_INFO item: user_list){
            if(item.getId().equals(m_user_id)){
                return item.getId();
            }
        }

        return "";
    }

    /**
     * Looks up the current user's alias in user_list. It returns an empty string when there is no
     * context, no current user, or no matching entry.
     */
    static public String get_current_user_alias(){
        if(m_context == null){
            return "";
        }

        if(m_user_id.equals("")){
            return "";
        }
        for(USER_INFO item: user_list){
            if(item.getId().equals(m_user_id)){
                return item.getAlias();
            }
        }

        return "";
    }

    /**
     * Returns the live list chosen by uccam at call time. If a caller caches it and uccam flips
     * later, the caller keeps reading the other mode's list.
     */
    static public ArrayList<CAMERA_INFO> get_cameras(){
        if(uccam){
            return uccam_cameras_list;
        }else{
            return camera_list;
        }
    }

    static public ArrayList<COLLECTION_INFO> get_collections(){
        return collections_list;
    }

    /**
     * Makes camera_list match the server list. Existing cameras sync only https, obj_id and alias,
     * while user, pwd and model stay as they are. Example: local [c1,c2] and server [c2,c3] with a
     * new alias for c2 gives c1 removed, c2 renamed and c3 appended, so the list is saved and true
     * is returned. Only camera_list is used, even in uccam mode.
     */
    static public boolean merge_cameras(ArrayList<WebService.SERVICE_CAMERA_INFO> datas){
        if(m_context == null){
            return false;
        }

        if(m_user_id.equals("")){
            return false;
        }

        boolean changed = false;
        // Uses an explicit iterator so a camera the server no longer lists can be removed during
        // the pass with iterator.remove.
        Iterator<CAMERA_INFO> camera_iterator = camera_list.iterator();
        while(camera_iterator.hasNext()){
            CAMERA_INFO camera_item = camera_iterator.next();
            boolean exist = false;
            for(WebService.SERVICE_CAMERA_INFO data_item: datas){
                if(camera_item.getId().equals(data_item.id)){
                    exist = true;
                    if(camera_item.getHttps() != data_item.https){
                        camera_item.setHttps(data_item.https);
                        changed = true;
                    }
                    if(!camera_item.getObj_id().equals(data_item.obj_id)){
                        camera_item.setObj_id(data_item.obj_id);
                        changed = true;
                    }
                    if(!camera_item.getAlias().equals(data_item.alias)){
                        camera_item.setAlias(data_item.alias);
                        changed = true;
                    }
                    // The first server entry with a matching id wins, and later entries with the
                    // same id are ignored in this pass.
                    break;
                }
            }
            if(!exist){
                camera_iterator.remove();
                changed = true;
            }
        }
        // Second pass: a server camera with no local match is appended. Because the first pass
        // already dropped stale entries, the inner search only looks at kept or newly added
        // cameras.
        for(WebService.SERVICE_CAMERA_INFO data_item : datas){
            boolean exist = false;
            for(CAMERA_INFO camera_item : camera_list){
                if(camera_item.getId().equals(data_item.id)){
                    exist = true;
                    break;
                }
            }
            if(!exist){
                CAMERA_INFO camera_info = new CAMERA_INFO();
                camera_info.setId(data_item.id);
                camera_info.setObj_id(data_item.obj_id);
                camera_info.setHttps(data_item.https);
                camera_info.setAlias(data_item.alias);
                try{
                    // A model string that does not parse as an int, null included, throws inside
                    // the try, so the catch sets model 0.
                    camera_info.setModel(Integer.parseInt(data_item.model));
                }catch (Exception e){
                    camera_info.setModel(0);
                }
                // An empty server user means the default credentials "admin" with an empty
                // password are stored instead.
                if(!data_item.user.equals("")){
                    camera_info.setUser(data_item.user);
                    camera_info.setPwd(data_item.pwd);
                }else{
                    camera_info.setUser("admin");
                    camera_info.setPwd("");
                }

                camera_list.add(camera_info);
                changed = true;
            }
        }

        // Saves only when something changed, and the returned flag tells the caller whether the
        // lists differed.
        if(changed){
            StorageHelper.save_camera_list(m_user_id, camera_list, dev_path);
        }

        return changed;
    }

    /**
     * Same two-pass merge as merge_cameras, keyed by collection_id and syncing only alias and
     * cover_url. New entries keep the other defaults from the COLLECTION_INFO constructor, such as
     * user "guest" and valid true. When anything changed, the list is saved and the listener is
     * told.
     */
    static public boolean merge_collections(ArrayList<WebService.SERVICE_COLLECTION_INFO> datas){
        if(m_context == null){
            return false;
        }

        if(m_user_id.equals("")){
            return false;
        }

        boolean changed = false;

        Iterator<COLLECTION_INFO> collection_iterator = collections_list.iterator();
        while(collection_iterator.hasNext()){
            COLLECTION_INFO collection_item = collection_iterator.next();
            boolean exist = false;
            for(WebService.SERVICE_COLLECTION_INFO data_item : datas){
                if(collection_item.collection_id.equals(data_item.collection_id)){
                    exist = true;
                    if(!collection_item.alias.equals(data_item.alias)){
                        collection_item.alias = data_item.alias;
                        changed = true;
                    }
                    if(!collection_item.cover_url.equals(data_item.cover_url)){
                        collection_item.cover_url = data_item.cover_url;
                        changed = true;
                    }
                    break;
                }
            }
            if(!exist){
                collection_iterator.remove();
                changed = true;
            }
        }
        for(WebService.SERVICE_COLLECTION_INFO data_item : datas){
            boolean exist = false;
            for(COLLECTION_INFO collection_item : collections_list){
                if(collection_item.collection_id.equals(data_item.collection_id)){
                    exist = true;
                    break;
                }
            }
            if(!exist){
                COLLECTION_INFO collection_item = new COLLECTION_INFO();
                collection_item.collection_id = data_item.collection_id;
                collection_item.alias = data_item.alias;
                collection_item.cover_url = data_item.cover_url;

                collections_list.add(collection_item);
                changed = true;
            }
        }

        if(changed){
            StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
            if(m_collections_changed_listener != null){
                m_collections_changed_listener.on_collections_changed();
            }
        }

        return changed;
    }

    /**
     * Saves the active camera list. In normal mode this is the step that writes the in-memory
     * changes made by the update_camera_* methods, which do not save camera_list themselves.
     */
    static public void save_cameras(){
        if(m_context == null){
            return;
        }

        if(!uccam && m_user_id.equals("")){
            return;
        }

        if(uccam){
            UCCamStorageHelper.save_camera_list(m_context);
        }else{
            StorageHelper.save_camera_list(m_user_id, camera_list, dev_path);
        }
    }

    /**
     * Adds a camera unless it has an empty id or its id is already in the active list, in which
     * case nothing happens. In uccam mode it appends and calls UCCamStorageHelper.add_camera.
     * Otherwise it appends and passes the user, id and both paths to StorageHelper.add_camera.
     */
    static public void add_camera(CAMERA_INFO camera_info){
        if(m_context == null){
            return;
        }

        if(!uccam && m_user_id.equals("")){
            return;
        }

        if(camera_info.getId().equals("")){
            return;
        }

        if(uccam){
            boolean exist = false;
            for(CAMERA_INFO camera_item: uccam_cameras_list){
                if(camera_item.getId().equals(camera_info.getId())){
                    exist = true;
                    break;
                }
            }
            if(exist){
                return;
            }

            uccam_cameras_list.add(camera_info);
            UCCamStorageHelper.add_camera(camera_info);
        }else{
            boolean exist = false;
            for(CAMERA_INFO camera_item: camera_list){
                if(camera_item.getId().equals(camera_info.getId())){
                    exist = true;
                    break;
                }
            }
            if(exist){
                return;
            }

            camera_list.add(camera_info);
            StorageHelper.add_camera(m_user_id, camera_info.getId(), dev_path, data_path);
        }
    }

    /**
     * Adds a collection unless it has an empty id or a duplicate id. It then saves the whole list
     * and tells the listener.
     */
    static public void add_collection(COLLECTION_INFO collection_info){
        if(m_context == null){
            return;
        }

        if(m_user_id.equals("")){
            return;
        }

        if(collection_info.collection_id.equals("")){
            return;
        }

        boolean exist = false;
        for(COLLECTION_INFO collection_item: collections_list){
            if(collection_item.collection_id.equals(collection_info.collection_id)){
                exist = true;
                break;
            }
        }
        if(exist){
            return;
        }

        collections_list.add(collection_info);
        StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
        if(m_collections_changed_listener != null){
            m_collections_changed_listener.on_collections_changed();
        }
    }

    /**
     * Removes the first camera with this id from the active list and hands the removal to the
     * matching helper. An unknown id does nothing.
     */
    static public void remove_camera(String camera_id){
        if(m_context == null){
            return;
        }

        if(!uccam && m_user_id.equals("")){
            return;
        }

        if(uccam){
            for(CAMERA_INFO camera_item: uccam_cameras_list){
                if(camera_item.getId().equals(camera_id)){
                    uccam_cameras_list.remove(camera_item);
                    UCCamStorageHelper.remove_camera(camera_item.getId());
                    break;
                }
            }
        }else{
            for(CAMERA_INFO camera_item: camera_list){
                if(camera_item.getId().equals(camera_id)){
                    // The helper receives the id and m_context before the entry leaves
                    // camera_list. In both branches the break ends the loop right after the list
                    // removal.
                    StorageHelper.remove_camera(m_user_id, camera_item.getId(), dev_path, data_path, m_context);
                    camera_list.remove(camera_item);
                    break;
                }
            }
        }
    }

    /**
     * Removes the first collection with this id, saves the list and tells the listener. An unknown
     * id leaves the list and the saved file unchanged.
     */
    static public void remove_collection(String collection_id){
        if(m_context == null){
            return;
        }

        if(m_user_id.equals("")){
            return;
        }

        for(COLLECTION_INFO item: collections_list){
            if(item.collection_id.equals(collection_id)){
                collections_list.remove(item);
                StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
                if(m_collections_changed_listener != null){
                    m_collections_changed_listener.on_collections_changed();
                }
                break;
            }
        }
    }

    /**
     * Stores a new password on the matching collection and saves the list. No listener is told,
     * unlike the valid, recent and stream updates.
     */
    static public void update_collection_pwd(String collection_id, String pwd){
        if(m_context == null){
            return;
        }

        if(m_user_id.equals("")){
            return;
        }

        for(COLLECTION_INFO item: collections_list){
            if(item.collection_id.equals(collection_id)){
                item.pwd = pwd;
                StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
                break;
            }
        }
    }

    /**
     * Sets the valid flag on the matching collection, then saves the list and tells the listener.
     */
    static public void update_collection_valid(String collection_id, boolean valid){
        if(m_context == null){
            return;
        }

        if(m_user_id.equals("")){
            return;
        }

        for(COLLECTION_INFO item: collections_list){
            if(item.collection_id.equals(collection_id)){
                item.valid = valid;
                StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
                if(m_collections_changed_listener != null){
                    m_collections_changed_listener.on_collections_changed();
                }
                break;
            }
        }
    }

    /**
     * Stores the recent value on the matching collection, saves the list and tells the listener.
     */
    static public void update_collection_recent(String collection_id, int recent){
        if(m_context == null){
            return;
        }

        if(m_user_id.equals("")){
            return;
        }

        for(COLLECTION_INFO item: collections_list){
            if(item.collection_id.equals(collection_id)){
                item.recent = recent;
                StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
                if(m_collections_changed_listener != null){
                    m_collections_changed_listener.on_collections_changed();
                }
                break;
            }
        }
    }

    /**
     * Stores the stream value on the matching collection, saves the list and tells the listener.
     */
    static public void update_collection_stream(String collection_id, int stream){
        if(m_context == null){
            return;
        }

        if(m_user_id.equals("")){
            return;
        }

        for(COLLECTION_INFO item: collections_list){
            if(item.collection_id.equals(collection_id)){
                item.stream = stream;
                StorageHelper.save_collections_list(m_user_id, collections_list, dev_path);
                if(m_collections_changed_listener != null){
                    m_collections_changed_listener.on_collections_changed();
                }
                break;
            }
        }
    }

    /**
     * In uccam mode the change is written through UCCamStorageHelper for this field alone. In
     * normal mode only the in-memory entry changes until save_cameras runs. An unknown id changes
     * nothing.
     */
    static public void update_camera_master(String camera_id, boolean master){
        if(m_context == null){
            return;
        }

        if(!uccam && m_user_id.equals("")){
            return;
        }

        if(uccam){
            for(CAMERA_INFO item: uccam_cameras_list){
                if(item.getId().equals(camera_id)){
                    item.set_master(master);
                    UCCamStorageHelper.update_camera_master(camera_id, master);
                    break;
                }
            }
        }else{
            for(CAMERA_INFO item: camera_list){
                if(item.getId().equals(camera_id)){
                    item.set_master(master);
                    break;
                }
            }
        }

    }

    /**
     * Renames a camera in the active list. It uses the same split as the other camera updates: a
     * field-level write through the helper in uccam mode, and in-memory only otherwise.
     */
    static public void update_camera_alias(String camera_id, String alias){
        if(m_context == null){
            return;
        }

        if(!uccam && m_user_id.equals("")){
            return;
        }

        if(uccam){
            for(CAMERA_INFO item: uccam_cameras_list){
                if(item.getId().equals(camera_id)){
                    item.setAlias(alias);
                    UCCamStorageHelper.update_camera_alias(camera_id, alias);
                    break;
                }
            }
        }else{
            for(CAMERA_INFO item: camera_list){
                if(item.getId().equals(camera_id)){
                    item.setAlias(alias);
                    break;
                }
            }
        }
    }

    /**
     * Sets the camera's login user. Normal mode changes memory only, so save_cameras is needed
     * before the value is on disk.
     */
    static public void update_camera_user(String camera_id, String user){
        if(m_context == null){
            return;
        }

        if(!uccam && m_user_id.equals("")){
            return;
        }

        if(uccam){
            for(CAMERA_INFO item: uccam_cameras_list){
                if(item.getId().equals(camera_id)){
                    item.setUser(user);
                    UCCamStorageHelper.update_camera_user(camera_id, user);
                    break;
                }
            }
        }else{
            for(CAMERA_INFO item: camera_list){
                if(item.getId().equals(camera_id)){
                    item.setUser(user);
                    break;
                }
            }
        }
    }

    /**
     * Sets the camera's password, persisted straight away only in uccam mode.
     */
    static public void update_camera_pwd(String camera_id, String pwd){
        if(m_context == null){
            return;
        }

        if(!uccam && m_user_id.equals("")){
            return;
        }

        if(uccam){
            for(CAMERA_INFO item: uccam_cameras_list){
                if(item.getId().equals(camera_id)){
                    item.setPwd(pwd);
                    UCCamStorageHelper.update_camera_pwd(camera_id, pwd);
                    break;
                }
            }
        }else{
            for(CAMERA_INFO item: camera_list){
                if(item.getId().equals(camera_id)){
                    item.setPwd(pwd);
                    break;
                }
            }
        }
    }

    /**
     * Sets the camera's https flag. This is the same flag that merge_cameras overwrites from the
     * server for cameras in camera_list.
     */
    static public void update_camera_https(String camera_id, boolean https){
        if(m_context == null){
            return;
        }

        if(!uccam && m_user_id.equals("")){
            return;
        }

        if(uccam){
            for(CAMERA_INFO item: uccam_cameras_list){
                if(item.getId().equals(camera_id)){
                    item.setHttps(https);
                    UCCamStorageHelper.update_camera_https(camera_id, https);
                    break;
                }
            }
        }else{
            for(CAMERA_INFO item: camera_list){
                if(item.getId().equals(camera_id)){
                    item.setHttps(https);
                    break;
                }
            }
        }
    }

    /**
     * Sets the cover bitmap on the matching entry. In uccam mode the bitmap is also passed to
     * UCCamStorageHelper.update_camera_cover.
     */
    static public void update_camera_cover(String camera_id, Bitmap bmp){
        if(m_context == null){
            return;
        }

        if(!uccam && m_user_id.equals("")){
            return;
        }

        if(uccam){
            for(CAMERA_INFO item: uccam_cameras_list){
                if(item.getId().equals(camera_id)){
                    item.SetCover(bmp);
                    UCCamStorageHelper.update_camera_cover(camera_id, bmp);
                    break;
                }
            }
        }else{
            for(CAMERA_INFO item: camera_list){
                if(item.getId().equals(camera_id)){
                    item.SetCover(bmp);
                    break;
                }
            }
        }
    }

    /**
     * Sets obj_id on the matching entry. In normal mode a later merge_cameras can replace it with
     * the server's value.
     */
    static public void update_camera_obj_id(String camera_id, String obj_id){
        if(m_context == null){
            return;
        }

        if(!uccam && m_user_id.equals("")){
            return;
        }

        if(uccam){
            for(CAMERA_INFO item: uccam_cameras_list){
                if(item.getId().equals(camera_id)){
                    item.setObj_id(obj_id);
                    UCCamStorageHelper.update_camera_obj_id(camera_id, obj_id);
                    break;
                }
            }
        }else{
            for(CAMERA_INFO item: camera_list){
                if(item.getId().equals(camera_id)){
                    item.setObj_id(obj_id);
                    break;
                }
            }
        }
    }

    /**
     * Returns the first matching camera's obj_id, or an empty string when not initialized, when
     * there is no current user outside uccam mode, or when no camera has the id.
     */
    static public String get_camera_obj_id(String camera_id){
        if(m_context == null){
            return "";
        }

        if(!uccam && m_user_id.equals("")){
            return "";
        }

        if(uccam){
            for(CAMERA_INFO item: uccam_cameras_list){
                if(item.getId().equals(camera_id)){
                    return item.getObj_id();
                }
            }
        }else{
            for(CAMERA_INFO item: camera_list){
                if(item.getId().equals(camera_id)){
                    return item.getObj_id();
                }
            }
        }

        return "";
    }

    /**
     * Stores the stream value on the matching camera. It follows the same persistence split as the
     * other camera updates.
     */
    static public void update_camera_stream(String camera_id, int stream){
        if(m_context == null){
            return;
        }

        if(!uccam && m_user_id.equals("")){
            return;
        }

        if(uccam){
            for(CAMERA_INFO item: uccam_cameras_list){
                if(item.getId().equals(camera_id)){
                    item.set_stream(stream);
                    UCCamStorageHelper.update_camera_stream(camera_id, stream);
                    break;
                }
            }
        }else{
            for(CAMERA_INFO item: camera_list){
                if(item.getId().equals(camera_id)){
                    item.set_stream(stream);
                    break;
                }
            }
        }
    }

    /**
     * Returns the camera's stream value, with 0 for a missing context, a missing user outside
     * uccam mode, or an unknown id. A real stored value of 0 therefore looks the same as a miss.
     */
    static public int get_camera_stream(String camera_id){
        if(m_context == null){
            return 0;
        }

        if(!uccam && m_user_id.equals("")){
            return 0;
        }

        if(uccam){
            for(CAMERA_INFO item: uccam_cameras_list){
                if(item.getId().equals(camera_id)){
                    return item.get_stream();
                }
            }
        }else{
            for(CAMERA_INFO item: camera_list){
                if(item.getId().equals(camera_id)){
                    return item.get_stream();
                }
            }
        }

        return 0;
    }

    /**
     * Legacy album location, decided by the helper for the active mode. It is used directly on
     * SDKs before N and as the source folder during migration.
     */
    static private String get_album_folder(String camera_id){
        if(m_context == null){
            return "";
        }

        if(!uccam && m_user_id.equals("")){
            return "";
        }

        if(uccam){
            return UCCamStorageHelper.get_album_folder(camera_id);
        }else{
            return StorageHelper.get_album_folder(m_user_id, camera_id, data_path);
        }
    }

    /**
     * Public and mutable. Its value is read each time get_album_folder2 builds a DCIM path, so
     * changing it moves where later saves and queries go.
     */
    static public String APPNAME = "xrcam";
    /**
     * Gives the album location in one of three forms. On Q and later it is a MediaStore relative
     * path, for example user "u1" and camera "c9" giving "DCIM/<APPNAME>/u1/c9", with "localuser"
     * in place of the user in uccam mode. On N to P it is an absolute path under the public DCIM
     * directory. Below N it is the legacy folder.
     */
    static public String get_album_folder2(String camera_id){
        if(m_context == null){
            return "";
        }

        if(!uccam && m_user_id.equals("")){
            return "";
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (m_context == null) {
                return "";
            }

            if (!uccam && m_user_id.equals("")) {
                return "";
            }

            if (uccam) {
                // No directory is created here, because on Q and later the string is only given to
                // MediaStore as RELATIVE_PATH or used as a LIKE prefix.
                return "DCIM/" + APPNAME + "/" + "localuser" + "/" + camera_id;
            } else {
                return "DCIM/" + APPNAME + "/" + m_user_id + "/" + camera_id;
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(m_context ==null){
                return "";
            }

            if(!uccam && m_user_id.equals("")){
                return "";
            }

            // The levels are created one at a time, because File.mkdir makes just the last part of
            // a path and fails if its parent is missing.
            String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            PATH += "/" + APPNAME;
            File folder = new File(PATH);
            if(!folder.exists()){
                folder.mkdir();
            }
            if(uccam){
                PATH += "/" + "localuser";
            }else{
                PATH += "/" + m_user_id;
            }
            folder = new File(PATH);
            if(!folder.exists()){
                folder.mkdir();
            }

            PATH += "/" + camera_id;
            folder = new File(PATH);
            if(!folder.exists()){
                folder.mkdir();
            }
            return folder.getAbsolutePath();
        }else{
            return get_album_folder(camera_id);
        }
    }

    /**
     * Returns the external cache directory's path, or an empty string before init.
     */
    static public String get_temp_folder(){
        if(m_context == null){
            return "";
        }

        return m_context.getExternalCacheDir().getAbsolutePath();
    }

    /**
     * Writes the bitmap as folder/filename.jpg at JPEG quality 100 through a plain file stream.
     * Any exception is printed and turns into false, and this overload does not tell the media
     * index about the file.
     */
    static public boolean save_jpeg(String folder, String filename, Bitmap orgBmp){
        try{
            File path = new File(folder + "/" + filename + ".jpg");
            FileOutputStream fos = new FileOutputStream(path);
            orgBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the given bytes unchanged to folder/filename.jpg and then has Tools.add_media
     * register that path using m_context. It always returns true.
     */
    static public boolean save_jpeg(String folder, String filename, byte[] data){
        String file_path = folder + "/" + filename + ".jpg";
        FileSystemObject.write_file(data, file_path);
        Tools.add_media(m_context, file_path);
        return true;
    }

    /**
     * Saves a bitmap as a MediaStore image. On Q and later, folder must be a relative path such as
     * get_album_folder2 returns, and only DISPLAY_NAME and RELATIVE_PATH place the file. Before Q,
     * folder is absolute, the DATA column gets folder/filename.jpg, and the path is scanned
     * afterwards.
     */
    static public boolean save_media_jpeg(String folder, String filename, Bitmap orgBmp){
        File file;
        Uri contentUri = null;
        ContentResolver resolver = m_context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        String path = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH ,folder);
            contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }else{
            path = folder + "/" + filename + ".jpg";
            file = new File(path);
            contentValues.put(MediaStore.Images.Media.DATA, path);
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        try{
            // The row is inserted before any bytes are written, and the stream comes from that new
            // row's uri. Any exception from insert, open or compress is printed and turns into
            // false.
            Uri uri = resolver.insert(contentUri, contentValues);
            OutputStream fos = resolver.openOutputStream(uri);
            orgBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            // Before Q the scanner is run on the DATA path after the stream is closed, so the
            // index picks up the finished file.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                MediaScannerConnection.scanFile(m_context,new String[]{path},null,null);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same MediaStore path as the bitmap overload, except the bytes are written as given with no
     * re-encoding, so they should already be JPEG data.
     */
    static public boolean save_media_jpeg(String folder, String filename, byte[] data){
        File file;
        Uri contentUri = null;
        ContentResolver resolver = m_context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        String path = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH ,folder);
            contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }else{
            path = folder + "/" + filename + ".jpg";
            file = new File(path);
            contentValues.put(MediaStore.Images.Media.DATA, path);
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        try{
            Uri uri = resolver.insert(contentUri, contentValues);
            OutputStream fos = resolver.openOutputStream(uri);
            fos.write(data);
            fos.close();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                MediaScannerConnection.scanFile(m_context,new String[]{path},null,null);
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the file at src into the MediaStore video collection under display name name and MIME
     * type type. On Q and later the row is marked IS_PENDING while writing and cleared by an
     * update afterwards. Before Q the DATA path is folder plus src's own file name, and the file
     * is scanned after writing.
     */
    static public boolean save_media_video(String folder, String name, String type, String src){
        try {
            File file = new File(src);
            FileInputStream fis = new FileInputStream(file);
            File file2;
            ContentResolver resolver = m_context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, type);
            String path = null;
            Uri videoCollection = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, folder);
                contentValues.put(MediaStore.Video.Media.IS_PENDING, "1");
                videoCollection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                // Before Q the stored file keeps src's last path segment, extension included. For
                // example "/a/b/v1.mp4" with folder "/x" gives "/x/v1.mp4", while name only sets
                // the display name.
                String temp = src.substring(src.lastIndexOf("/") + 1);
                path = folder + "/" + temp;
                file2 = new File(path);
                contentValues.put(MediaStore.Video.Media.DATA, path);
                videoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            Uri uri = resolver.insert(videoCollection, contentValues);
            OutputStream fos = resolver.openOutputStream(uri);

            byte[] buffer = new byte[1024];
            int count = 0;
            // FileInputStream.read returns -1 at end of stream, so the loop stops there. Each pass
            // writes only the count bytes actually read into the 1024-byte buffer.
            while ((count = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fis.close();
            fos.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Video.Media.IS_PENDING, "0");
                resolver.update(uri, contentValues, null, null);
            }else{
                MediaScannerConnection.scanFile(m_context,new String[]{path},null,null);
            }

            return true;
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Copies a file into MediaStore, picking the collection and MIME type from its extension.
     * Example: "/s/clip.mp4" gives temp2 "clip.mp4", name "clip", ext "mp4" and type video/mp4.
     * "a.b.jpg" gives ext "b" and returns false. A name with no dot throws on tmp[1], which the
     * catch turns into false. The checks are case-sensitive, so "JPG" also returns false.
     */
    static public boolean save_media(String folder, String src){
        try {
            String temp2 = src.substring(src.lastIndexOf("/") + 1);
            String[] tmp = temp2.split("\\.");
            String name = tmp[0];
            Log.e("storage", "save_media--- name ---->>"+name);
            String ext = tmp[1];
            boolean image = false;
            // This default is always replaced by one of the branches below, or the method returns
            // false.
            String type = "video/3gpp";
            if (ext.equals("jpg")) {
                image = true;
                type = "image/jpeg";
            } else if (ext.equals("png")) {
                image = true;
                type = "image/png";
            } else if (ext.equals("mov")) {
                type = "video/quicktime";
            } else if (ext.equals("mp4")) {
                type = "video/mp4";
            } else if (ext.equals("3gp") || ext.equals("3gpp")) {
                type = "video/3gpp";
            } else {
                return false;
            }

            File file = new File(src);
            FileInputStream fis = new FileInputStream(file);
            File file2;
            ContentResolver resolver = m_context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            Uri videoCollection = null;
            String path = null;
            // Images never get IS_PENDING, while videos on Q and later do. That is why the
            // clearing step below looks at !image.
            if (image) {
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, type);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.Images.Media.RELATIVE_PATH ,folder);
                    videoCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                } else {
                    // Before Q the saved file keeps the source's full file name under folder, for
                    // example "/x/clip.mp4".
                    path = folder + "/" + temp2;
                    file2 = new File(path);
                    contentValues.put(MediaStore.Images.Media.DATA, path);
                    videoCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
            } else {
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, name);
                contentValues.put(MediaStore.Video.Media.MIME_TYPE, type);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, folder);
                    videoCollection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    contentValues.put(MediaStore.Video.Media.IS_PENDING, "1");
                } else {
                    path = folder + "/" + temp2;
                    file2 = new File(path);
                    contentValues.put(MediaStore.Video.Media.DATA, path);
                    videoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
            }

            Uri mediaUri = resolver.insert(videoCollection, contentValues);
            OutputStream fos = resolver.openOutputStream(mediaUri);

            byte[] buffer = new byte[1024];
            int count = 0;
            while((count = fis.read(buffer)) > 0){
                fos.write(buffer, 0, count);
            }
            fis.close();
            fos.close();
            // Only video rows were marked pending, so only they need the flag cleared once the
            // copy is done.
            if (!image && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Video.Media.IS_PENDING, "0");
                resolver.update(mediaUri, contentValues, null, null);
            }
            // Before Q both images and videos rely on the scanner to index the file written at the
            // DATA path.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                MediaScannerConnection.scanFile(m_context,new String[]{path},null,null);
            }
            return true;
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Legacy album listing from the helper for the active mode. It returns a new empty list when
     * not initialized or when there is no user outside uccam mode.
     */
    static private ArrayList<ALBUM_ITEM> get_local_records_list(String camera_id){
        if(m_context == null){
            return new ArrayList<ALBUM_ITEM>();
        }

        if(!uccam && m_user_id.equals("")){
            return new ArrayList<ALBUM_ITEM>();
        }

        if(uccam){
            return UCCamStorageHelper.get_local_records_list(camera_id);
        }else{
            return StorageHelper.get_local_records_list(m_user_id, camera_id, data_path);
        }
    }

    /**
     * On N and later, legacy records are first copied into the album folder with save_media and
     * then deleted, whatever each copy returned. After that, MediaStore videos (type 0) and images
     * (type 1) whose path starts with the album folder are read into ALBUM_ITEMs and sorted newest
     * first. Below N the legacy list is returned as is.
     */
    static public ArrayList<ALBUM_ITEM> get_local_records_list2(String camera_id){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            ArrayList<ALBUM_ITEM> list = get_local_records_list(camera_id);
            if(!list.isEmpty()){
                for(ALBUM_ITEM item:list){
                    save_media(get_album_folder2(camera_id), item.getPath());
                }
                delete_local_records_list(camera_id);
            }

            ArrayList<ALBUM_ITEM> list2 = new ArrayList<ALBUM_ITEM>();
            String select_folder = "";
            // Any exception, such as a missing column, ends both passes early. The items collected
            // so far are still sorted and returned.
            try{
                String if_folder = get_album_folder2(camera_id);
                // the folder is passed as a selection argument, not spliced into the SQL
                String[] select_args = new String[]{if_folder + "%"};
                // Two passes over one list, videos first and then images. The sort at the end
                // mixes them by date.
                for(int type=0; type<=1; type++){
                    Uri contenUri= null;
                    String[] projection = null;
                    if(type == 0){
                        contenUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            projection = new String[] {
                                    MediaStore.Video.Media._ID,
                                    MediaStore.Video.Media.DURATION,
                                    MediaStore.Video.Media.SIZE,
                                    MediaStore.Video.Media.DATE_ADDED,
                                    MediaStore.Video.Media.WIDTH,
                                    MediaStore.Video.Media.HEIGHT,
                            };
                            // On Q and later rows are matched by relative path, because
                            // get_album_folder2 returns a relative path there. From N to P the
                            // absolute DATA path is matched instead.
                            select_folder = MediaStore.Video.Media.RELATIVE_PATH + " like ?";
                        } else {
                            projection = new String[] {
                                    MediaStore.Video.Media._ID,
                                    MediaStore.Video.Media.DURATION,
                                    MediaStore.Video.Media.SIZE,
                                    MediaStore.Video.Media.DATE_ADDED,
                                    MediaStore.Video.Media.WIDTH,
                                    MediaStore.Video.Media.HEIGHT,
                                    MediaStore.Video.Media.DATA,
                            };
                            select_folder = MediaStore.Video.Media.DATA + " like ?";
                        }

                    }else{
                        contenUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            projection = new String[] {
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.SIZE,
                                    MediaStore.Images.Media.DATE_ADDED,
                                    MediaStore.Images.Media.WIDTH,
                                    MediaStore.Images.Media.HEIGHT,
                            };

                            select_folder = MediaStore.Images.Media.RELATIVE_PATH + " like ?";
                        } else {
                            projection = new String[] {
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.SIZE,
                                    MediaStore.Images.Media.DATE_ADDED,
                                    MediaStore.Images.Media.WIDTH,
                                    MediaStore.Images.Media.HEIGHT,
                                    MediaStore.Images.Media.DATA
                            };

                            select_folder = MediaStore.Images.Media.DATA + " like ?";
                        }
                    }
                    Cursor cursor = m_context.getContentResolver().query(contenUri,
                            projection, select_folder, select_args, null);

                    int col_id = 0;
                    int col_duration = 0;
                    int col_size = 0;
                    int col_added = 0;
                    int col_width = 0;
                    int col_height = 0;
                    // Stays 0 on Q and later, because no DATA column is projected there and item
                    // paths are not read in that case.
                    int col_path = 0;

                    if(type == 0){
                        col_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                        col_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                        col_size = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                        col_added = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
                        col_width = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);
                        col_height = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                            col_path = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        }
                    }else{
                        col_id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        col_size = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                        col_added = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                        col_width = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
                        col_height = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                            col_path = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        }
                    }

                    while(cursor.moveToNext()){
                        long id = cursor.getLong(col_id);
                        int duration = 0;
                        int size = cursor.getInt(col_size);
                        int added = cursor.getInt(col_added);
                        int width = cursor.getInt(col_width);
                        int height = cursor.getInt(col_height);
                        Uri uri = null;
                        if(type==0) {
                            duration = cursor.getInt(col_duration);
                            // Each item gets a content uri built from the row's _ID, which on Q
                            // and later is the only way to reach the file, because no path is
                            // stored.
                            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        }else{
                            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        }

                        ALBUM_ITEM item = new ALBUM_ITEM();
                        item.setImage(type==1);
                        item.setSize(size);
                        // DATE_ADDED is in seconds. The cast to long comes before multiplying by
                        // 1000, so a value such as 1,700,000,000 does not overflow int on its way
                        // to milliseconds.
                        Date date = new Date((long)added * 1000);
                        item.setDate(date);
                        item.width = width;
                        item.height = height;
                        if(type==0){
                            // Only videos carry a duration, formatted from milliseconds by
                            // stringForTime.
                            item.setDuration(stringForTime(duration));
                        }
                        item.uri = uri;
                        // item.path is filled only below Q, so callers on Q and later must use
                        // item.uri.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                            String path = cursor.getString(col_path);
                            item.setPath(path);
                        }

                        list2.add(item);
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Returns -1 when o1 is later, so the newest items come first. Collections.sort is
            // stable, so equal dates keep their insertion order, with videos ahead of images.
            Collections.sort(list2, new Comparator<ALBUM_ITEM>() {
                @Override
                public int compare(ALBUM_ITEM o1, ALBUM_ITEM o2) {
                    if(o1.getDate().after(o2.getDate())){
                        return -1;
                    }else if(o1.getDate().before(o2.getDate())){
                        return 1;
                    }else{
                        return 0;
                    }
                }
            });
            return list2;
        }else{
            return get_local_records_list(camera_id);
        }
    }

    /**
     * Turns milliseconds into hh:mm:ss, dropping any remainder under one second. Example:
     * 3,725,000 ms gives 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05". Hours are not
     * wrapped, so 90,000 s gives "25:00:00".
     */
    private static String stringForTime(int timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

        int totalSeconds =  timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * Hands deletion of the legacy album records to the helper for the active mode. It does
     * nothing before init or, outside uccam mode, without a current user.
     */
    static private void delete_local_records_list(String camera_id){
        if(m_context == null){
            return;
        }

        if(!uccam && m_user_id.equals("")){
            return;
        }

        if(uccam){
            UCCamStorageHelper.delete_local_records_list(camera_id);
        }else{
            StorageHelper.delete_local_records_list(m_user_id, camera_id, data_path, m_context);
        }
    }

    /**
     * On N and later, deletes every MediaStore video row and image row whose relative path (Q and
     * later) or DATA path (N to P) starts with the album folder, printing and swallowing any
     * exception. Below N it deletes the legacy records. It reads m_context straight away, so init
     * must have run.
     */
    static public void delete_local_records_list2(String camera_id){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentResolver resolver = m_context.getContentResolver();
            try {
                String if_folder = get_album_folder2(camera_id);
                String select_folder = "";
                // the folder is passed as a selection argument, not spliced into the SQL
                String[] select_args = new String[]{if_folder + "%"};
                for (int type = 0; type <= 1; type++) {
                    Uri contenUri = null;
                    if (type == 0) {
                        contenUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            select_folder = MediaStore.Video.Media.RELATIVE_PATH + " like ?";
                        } else {
                            select_folder = MediaStore.Video.Media.DATA + " like ?";
                        }

                    } else {
                        contenUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            select_folder = MediaStore.Images.Media.RELATIVE_PATH + " like ?";
                        } else {
                            select_folder = MediaStore.Images.Media.DATA + " like ?";
                        }
                    }

                    resolver.delete(contenUri, select_folder, select_args);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            delete_local_records_list(camera_id);
        }
    }

    /**
     * Deletes the file at path only when FileSystemObject reports that it exists. A missing file
     * does nothing.
     */
    static public void delete_local_records_list_file2(String path){
        if(FileSystemObject.is_exist_file(path)){
            FileSystemObject.delete_file(path, m_context);
        }
    }

    /**
     * Deletes the MediaStore row behind uri. It returns true whenever delete does not throw, even
     * if no row matched, and false after printing any exception.
     */
    static public boolean delete_media(Uri uri){
        ContentResolver resolver = m_context.getContentResolver();
        try {
            resolver.delete(uri,null,null);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Record for one collection, with public fields that the Storage methods read and assign
     * directly. The fixed serialVersionUID keeps Java serialization from rejecting saved instances
     * after class changes it treats as compatible.
     */
    static public class COLLECTION_INFO implements Serializable{
        /**
         * Defaults that merge_collections leaves on newly added entries: empty id, alias, password
         * and cover URL, user "guest", valid true, and recent and stream 0.
         */
        public COLLECTION_INFO(){
            collection_id = "";
            alias = "";
            user = "guest";
            pwd = "";
            cover_url = "";
            valid = true;
            recent = 0;
            stream = 0;
        }
        private static final long serialVersionUID = 1L;

        public String collection_id;
        public String alias;
        public String user;
        public String pwd;
        public String cover_url;
        public boolean valid;
        public int recent;
        public int stream;
    }
}
