/*
 * Keeps a static in-memory list of camera entries that init() loads from an XML file in
 * app-private storage and save_camera_list() writes back. The add, remove and update methods
 * change only that list, plus per-camera folders and cover JPEGs under OBNOLOR_PATH. Until init()
 * runs, m_uccam_list is null and every mutator returns without doing anything. Changes reach disk
 * only when save_camera_list() is called. The album methods list or clear files in a camera's
 * folder, keeping names made of 14 digits plus a known image or video extension.
 */
package com.obnolor.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Xml;

import com.obnolor.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

class UCCamStorageHelper 
{
	public static final String STR_MODEL = "model";
    public static final String STR_MODE = "mode";
    public static final String STR_ID = "id";
    public static final String STR_ALIAS = "alias";
    public static final String STR_SSL = "ssl";
    public static final String STR_USER = "user";
    public static final String STR_PWD = "pwd";
    public static final String STR_DDNS_HOST = "ddns_host";
    public static final String STR_DDNS_PORT = "ddns_port";
    public static final String STR_STREAM = "stream";
    public static final String STR_BUFFER_TIMER = "buffer_time";
    public static final String STR_VIDEO_SPEED_QUALITY = "video_speed_quality";
    public static final String STR_INTERNET_MODE = "internet_mode";
    public static final String STR_SSID = "camera_ssid";
    public static final String STR_MASTER = "master";
    public static final String STR_OBJ_ID = "obj_id";
    public static final String STR_CAMERA = "camera";
    
    private static final String configFileName = "camconfig.txt";
    
	/**
	 * Both paths end in a slash so that a camera id or "<id>.jpg" can be appended directly.
	 */
	private static String OLD_OBNOLOR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/UCCAM/";
	private static String OBNOLOR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/UCCAM/";
	
	/**
	 * Shared by every static method; null means init() has not run yet, so mutators and
	 * save_camera_list() do nothing.
	 */
	private static List<CameraEntry> m_uccam_list = null;
	/**
	 * One persisted camera record. When a record is created by add_camera, the fields it does not
	 * set keep these defaults, such as buffer_time 100 and video_speed 15.
	 */
	private static class CameraEntry
	{
		public int model = 0;
		public int mode = 0;
		public String id = "";
		public String alias = "";
		public int ssl = 0;
		public String user = "";
		public String pwd = "";
		public String ddns_host = "";
		public int ddns_port = 0;
		public int stream = 0;
		public int buffer_time = 100;
		public int video_speed = 15;
		public int internet_mode = 0;
		public String ssid = "";
		public int master = 0;
		public String obj_id = "";
	}
	
	/**
	 * Passes the old and new locations of this camera's cover "<id>.jpg" and of its album folder
	 * to StorageHelper, so data under OLD_OBNOLOR_PATH follows the path chosen in init().
	 */
	private static void import_old_data(CameraEntry entry)
	{
		StorageHelper.move_file(UCCamStorageHelper.OLD_OBNOLOR_PATH+ entry.id +".jpg", 
				UCCamStorageHelper.OBNOLOR_PATH+ entry.id +".jpg");
		StorageHelper.import_dir( UCCamStorageHelper.OLD_OBNOLOR_PATH + entry.id,
				UCCamStorageHelper.OBNOLOR_PATH + entry.id);
	}
	
	/**
	 * Returns one CAMERA_INFO per stored entry and leaves m_uccam_list set. Only id, alias, user,
	 * pwd, ssl, master, stream, model and obj_id are copied; mode, DDNS, buffer, speed, internet
	 * mode and ssid stay only in the entries.
	 */
	public static ArrayList<CAMERA_INFO> init(Context context)
	{
		ArrayList<CAMERA_INFO> l = new ArrayList<CAMERA_INFO>();
		
		// OBNOLOR_PATH is replaced at run time with the first external DCIM files directory, so
		// every later path built from it depends on init() having run first; before that it still
		// holds the same value as OLD_OBNOLOR_PATH.
		OBNOLOR_PATH = context.getApplicationContext().getExternalFilesDirs(Environment.DIRECTORY_DCIM)[0].getPath()+"/";
		// Creates the new base directory if needed, so later mkdir calls for single camera folders
		// have a parent.
		if(!FileSystemObject.is_exist_file(OBNOLOR_PATH))
			FileSystemObject.mkdirs(OBNOLOR_PATH);
		
		try
		{
		    FileInputStream fis = null;  
	        SAXParser parser = null;  
	        
	        // On first run the config file does not exist; the exception lands in the catch below
	        // and the list falls back to an empty one.
	        fis = context.openFileInput(configFileName); 
	        SAXParserFactory spf = SAXParserFactory.newInstance(); 
	        parser = spf.newSAXParser(); 
	        
	        CamConfigFile cfxh = new CamConfigFile();  
	        parser.parse(fis, cfxh); 
	        fis.close(); 

	        // Assigned only after a parse that did not throw. If any camera element fails, for
	        // example Integer.valueOf on a bad value, the whole file is ignored and this keeps its
	        // earlier value.
	        m_uccam_list = cfxh.getCamList();
		} 
		catch (Exception e) 
		{  
			e.printStackTrace(); 
		}
		
		if(m_uccam_list != null)
		{
			for(CameraEntry entry: m_uccam_list)
			{
				// Old data is moved into the new OBNOLOR_PATH before the cover is decoded below,
				// so that the cover is read from where it now sits.
				import_old_data(entry);
				
				CAMERA_INFO camera = new CAMERA_INFO();

				camera.setId(entry.id);
				camera.setAlias(entry.alias);
				camera.setUser(entry.user);
				camera.setPwd(entry.pwd);
				
				// Any nonzero stored flag counts as true; add_camera writes back only 0 or 1.
				camera.setHttps(entry.ssl != 0 ? true : false);
				camera.set_master(entry.master != 0 ? true : false);
				
				camera.set_stream(entry.stream);
				
				camera.setModel(entry.model);
				
				camera.setObj_id(entry.obj_id);
				try
				{
					// Decoding errors are swallowed, so a missing or unreadable cover leaves the
					// camera without one instead of failing init.
					camera.SetCover(BitmapFactory.decodeFile(UCCamStorageHelper.OBNOLOR_PATH + "cam.id.jpg"));
					camera.SetCover(BitmapFactory.decodeFile(UCCamStorageHelper.OBNOLOR_PATH + entry.id +".jpg"));
				}
				catch (Exception e) 
				{  
				}
				
				l.add(camera);
			}
		}
		else
		{
			// An empty list still lets add_camera work and be saved on a fresh install.
			m_uccam_list = new ArrayList<CameraEntry>();
		}
		
		return l;
	}

	public static void save_camera_list(Context context)
	{
		// Without this guard, calling save_camera_list before init could overwrite the file with
		// nothing.
		if( m_uccam_list == null )
			return;
		
		try
		{
			FileOutputStream fos;
			// MODE_PRIVATE replaces any existing file, so the whole list is rewritten each time.
			fos = context.openFileOutput(configFileName, Context.MODE_PRIVATE);

			OutputStreamWriter outwriter = new OutputStreamWriter(fos,"UTF-8");

			XmlSerializer xmlSerializer = Xml.newSerializer();
			// The XML is built in memory first and written to the file in one write below.
			StringWriter writer = new StringWriter();
			xmlSerializer.setOutput(writer);
			
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "cameras");
			// "number" holds the entry count; the reader does not use it and counts camera
			// elements instead.
			xmlSerializer.attribute("", "number", String.valueOf(m_uccam_list.size()));
			
			for(CameraEntry camera: m_uccam_list)
			{
				xmlSerializer.startTag("", STR_CAMERA);
				// Numbers are stored as decimal strings passed through Tools.encrypt;
				// CamConfigFile reverses this with Tools.decrypt and Integer.valueOf.
				xmlSerializer.attribute("", STR_MODEL, Tools.encrypt(String.valueOf(camera.model)));
				xmlSerializer.attribute("", STR_MODE, Tools.encrypt(String.valueOf(camera.mode)));
				xmlSerializer.attribute("", STR_ID, Tools.encrypt(camera.id));
				xmlSerializer.attribute("", STR_ALIAS, Tools.encrypt(camera.alias));
				xmlSerializer.attribute("", STR_SSL, Tools.encrypt(String.valueOf(camera.ssl)));
				xmlSerializer.attribute("", STR_USER, Tools.encrypt(camera.user));
				xmlSerializer.attribute("", STR_PWD, Tools.encrypt(camera.pwd));
				xmlSerializer.attribute("", STR_DDNS_HOST, Tools.encrypt(camera.ddns_host));
				xmlSerializer.attribute("", STR_DDNS_PORT, Tools.encrypt(String.valueOf(camera.ddns_port)));
				xmlSerializer.attribute("", STR_BUFFER_TIMER, Tools.encrypt(String.valueOf(camera.buffer_time)));
				xmlSerializer.attribute("", STR_VIDEO_SPEED_QUALITY, Tools.encrypt(String.valueOf(camera.video_speed)));
				xmlSerializer.attribute("", STR_STREAM, Tools.encrypt(String.valueOf(camera.stream)));
				xmlSerializer.attribute("", STR_INTERNET_MODE, Tools.encrypt(String.valueOf(camera.internet_mode)));
				xmlSerializer.attribute("", STR_SSID, Tools.encrypt(camera.ssid));
				xmlSerializer.attribute("", STR_MASTER, Tools.encrypt(String.valueOf(camera.master)));
				xmlSerializer.attribute("", STR_OBJ_ID, Tools.encrypt(camera.obj_id));
				xmlSerializer.endTag("", STR_CAMERA);
			}

			xmlSerializer.endTag("", "cameras");
			xmlSerializer.endDocument();
			outwriter.write(writer.toString());
			
			outwriter.flush();
			outwriter.close();	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies only the fields CAMERA_INFO offers into a new entry and appends it, so the same id
	 * added twice gives two entries, and lookups by id then find the first.
	 */
	public static void add_camera(CAMERA_INFO info)
	{
		if( m_uccam_list == null )
			return;

		CameraEntry camera = new CameraEntry();
		camera.obj_id = info.getObj_id();
		camera.alias = info.getAlias();
		camera.id = info.getId();
		camera.master = info.get_master() ? 1 : 0;
		camera.model = info.getModel();
		camera.pwd = info.getPwd();
		camera.ssl = info.getHttps() ? 1 : 0;
		
		camera.stream = info.get_stream();
		
		camera.user = info.getUser();
				
		m_uccam_list.add(camera);
		// This creates the per-camera album folder, named by the camera id, under OBNOLOR_PATH.
		FileSystemObject.mkdir(UCCamStorageHelper.OBNOLOR_PATH + camera.id);
	}
	public static void remove_camera(String opt_id)
	{
		if( m_uccam_list == null )
			return;

		// Only the first entry with a matching id is removed, together with its album folder. The
		// loop stops right after the removal, so the iteration does not continue over the changed
		// list.
		for(CameraEntry entry: m_uccam_list)
		{
			if( entry.id.equals(opt_id) )
			{
				m_uccam_list.remove(entry);
				FileSystemObject.delete( UCCamStorageHelper.OBNOLOR_PATH + entry.id);
				break;
			}
		}
	}
	
	/**
	 * Like the other update_camera_* methods, this changes the first entry whose id equals opt_id.
	 * A null or unknown id changes nothing, and the new value persists only after
	 * save_camera_list.
	 */
	public static void update_camera_master(String opt_id, boolean master)
	{
		if( m_uccam_list == null )
			return;
		
		for(CameraEntry entry: m_uccam_list)
		{
			if( entry.id.equals(opt_id) )
			{
				entry.master = master ? 1 : 0;
				break;
			}
		}
	}
	public static void update_camera_alias(String opt_id, String alias)
	{
		if( m_uccam_list == null )
			return;
		
		for(CameraEntry entry: m_uccam_list)
		{
			if( entry.id.equals(opt_id) )
			{
				entry.alias = alias;
				break;
			}
		}
	}
	public static void update_camera_user(String opt_id, String user)
	{
		if( m_uccam_list == null )
			return;
		
		for(CameraEntry entry: m_uccam_list)
		{
			if( entry.id.equals(opt_id) )
			{
				entry.user = user;
				break;
			}
		}
	}
	
	public static void update_camera_pwd(String opt_id, String pwd)
	{
		if( m_uccam_list == null )
			return;
		
		for(CameraEntry entry: m_uccam_list)
		{
			if( entry.id.equals(opt_id) )
			{
				entry.pwd = pwd;
				break;
			}
		}
	}
	public static void update_camera_https(String opt_id, boolean https)
	{
		if( m_uccam_list == null )
			return;
		
		for(CameraEntry entry: m_uccam_list)
		{
			if( entry.id.equals(opt_id) )
			{
				entry.ssl = https ? 1 : 0;
				break;
			}
		}
	}
	/**
	 * Updates the cover file, not the entry. A null bitmap deletes "<id>.jpg"; otherwise the
	 * bitmap is saved there as a JPEG at quality 100, the same path init reads covers from.
	 * Nothing happens if no entry has this id.
	 */
	public static void update_camera_cover(String opt_id, Bitmap curr_cover)
	{
		if( m_uccam_list == null )
			return;
		
		for(CameraEntry entry: m_uccam_list)
		{
			if( entry.id.equals(opt_id) )
			{
				if(curr_cover == null)
					FileSystemObject.delete(UCCamStorageHelper.OBNOLOR_PATH + opt_id +".jpg");
				else
				{
					ByteArrayOutputStream out = null;
					try
					{
						out = new ByteArrayOutputStream();
						// Any failure while compressing or writing is swallowed, so the previous
						// cover file may remain.
						curr_cover.compress(Bitmap.CompressFormat.JPEG, 100, out);
						byte[] bytes = out.toByteArray();
						
						FileSystemObject.write_file( bytes, UCCamStorageHelper.OBNOLOR_PATH + opt_id +".jpg");
						
						out.close();
					}
					catch (Exception e) 
					{
					}
				}
				break;
			}
		}
	}

	public static void update_camera_obj_id(String opt_id, String obj_id)
	{
		if( m_uccam_list == null )
			return;
		
		for(CameraEntry entry: m_uccam_list)
		{
			if( entry.id.equals(opt_id) )
			{
				entry.obj_id = obj_id;
				break;
			}
		}
	}
	
	public static void update_camera_stream(String opt_id, int stream)
	{
		if( m_uccam_list == null )
			return;
		
		for(CameraEntry entry: m_uccam_list)
		{
			if( entry.id.equals(opt_id) )
			{
				entry.stream = stream;
				break;
			}
		}
	}
	
	/**
	 * Creates the camera's folder if missing and returns its path without a trailing slash.
	 */
	public static String get_album_folder(final String camera_id)
	{
		String album_folder = UCCamStorageHelper.OBNOLOR_PATH + camera_id;

		if(!FileSystemObject.is_exist_file(UCCamStorageHelper.OBNOLOR_PATH + camera_id ))
			FileSystemObject.mkdirs(UCCamStorageHelper.OBNOLOR_PATH + camera_id );
		
		return UCCamStorageHelper.OBNOLOR_PATH + camera_id;
	}
	
	/**
	 * album_folder is a name relative to OBNOLOR_PATH, such as a camera id, not a full path.
	 */
	public static ArrayList<ALBUM_ITEM> get_local_records_list( final String album_folder )
	{
		// A missing folder gives an empty list rather than null.
		ArrayList<ALBUM_ITEM> record_list = new ArrayList<>();
		
		String dname = UCCamStorageHelper.OBNOLOR_PATH + album_folder;

		if(!FileSystemObject.is_exist_file(dname ))
			return record_list;
		
		ArrayList<File> flist = new ArrayList<File>();
		FileSystemObject.getFiles(flist, dname);
		for(int i = 0; i< flist.size(); i++)
		{
			File f = flist.get(i);
			// Subdirectories and zero-length files are skipped, so partly written or empty
			// recordings are not listed.
			if(!f.isFile())
				continue;
			if(0 == f.length())
				continue;
			
			String fname = f.getName();
			ALBUM_ITEM item = new ALBUM_ITEM();
			// Names of 14 digits followed by .png or .jpg are marked as images, and .avi, .3gp,
			// .mov or .mp4 as videos; any other name is skipped.
			if(fname.matches("^\\d{14}.png$"))
			{
				item.setImage(true);
			}
			else if(fname.matches("^\\d{14}.jpg$"))
			{
				item.setImage(true);
			}
			else if(fname.matches("^\\d{14}.avi$"))
			{
				item.setImage(false);
			}
			else if(fname.matches("^\\d{14}.3gp$"))
			{
				item.setImage(false);
			}
			else if(fname.matches("^\\d{14}.mov$"))
			{
				item.setImage(false);
			}
			else if(fname.matches("^\\d{14}.mp4$"))
			{
				item.setImage(false);
			}
			else
			{
				continue;
			}
			
			item.setSize( f.length() );
			
			// The first 14 characters are parsed by Tools.StrToDate; if that returns null, the
			// file is left out of the list.
			Date dt = Tools.StrToDate(fname.substring(0, 14));
			if( dt != null )
			{
				item.setDate(dt);
				item.setPath( f.getAbsolutePath());
				// Inserting at index 0 reverses the order in which getFiles returned the files;
				// for example, files found as a, b, c come back as c, b, a.
				record_list.add( 0, item );
			}
		}
		
		return record_list;
	}
	/**
	 * Empties an album by deleting the folder under OBNOLOR_PATH and creating it again. mkdir
	 * creates only the last level, so OBNOLOR_PATH must already exist.
	 */
	public static void delete_local_records_list(final String album_folder)
	{
		String dname = UCCamStorageHelper.OBNOLOR_PATH + album_folder;
		
		if(FileSystemObject.is_exist_file(dname ))
			FileSystemObject.delete(dname);
		
		FileSystemObject.mkdir(dname);
	}

	/**
	 * SAX handler for the config file. startDocument creates the list, startElement builds an
	 * entry from each camera element's attributes, and endElement appends that entry when the
	 * element closes.
	 */
	private static class CamConfigFile extends DefaultHandler { 
	    private List<CameraEntry> camList = null;
	    private CameraEntry curCam; 
	    private String tagName = null; 

	    public List<CameraEntry> getCamList()
	    { 
	        return camList; 
	    } 
	   
	    @Override 
	    public void endDocument() throws SAXException { 
	        super.endDocument(); 
	    } 

	    @Override 
	    public void endElement(String uri, String localName, String qName) 
	                                throws SAXException { 
	        // The pending entry is added only when its closing tag arrives, so each camera element
	        // adds exactly one entry.
	        if (localName.equals(UCCamStorageHelper.STR_CAMERA)) { 
	        	camList.add(curCam); 
	        	curCam = null; 
	        } 
	        tagName = null; 
	    } 
	   
	    @Override 
	    public void startDocument() throws SAXException { 
	        // A new list is created per parse, so reusing the handler does not merge results from
	        // earlier files.
	        camList = Collections.synchronizedList(new ArrayList<CameraEntry>()); 
	    } 
	   
	    @Override 
	    public void startElement(String uri, String localName, String qName, 
	                    Attributes attributes) throws SAXException { 
	        if (localName.equals(UCCamStorageHelper.STR_CAMERA)) 
	        { 
	        	curCam = new CameraEntry();
	        	// Every attribute through ssid is required; these go through Tools.decrypt and,
	        	// for numbers, Integer.valueOf, so a bad value throws and aborts the parse.
	        	curCam.model = Integer.valueOf(Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_MODEL)));
	        	curCam.mode = Integer.valueOf(Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_MODE)));
	        	curCam.id = Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_ID));
	        	curCam.alias = Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_ALIAS));
	        	curCam.ssl = Integer.valueOf(Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_SSL)));
	        	curCam.user = Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_USER));
	        	curCam.pwd = Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_PWD));
	        	curCam.ddns_host = Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_DDNS_HOST));
	        	curCam.ddns_port = Integer.valueOf(Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_DDNS_PORT)));
	        	curCam.buffer_time = Integer.valueOf(Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_BUFFER_TIMER)));
	        	
	        	curCam.video_speed = Integer.valueOf(Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_VIDEO_SPEED_QUALITY)));
	        	
	        	curCam.stream = Integer.valueOf(Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_STREAM)));
	        	
	        	curCam.internet_mode = Integer.valueOf(Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_INTERNET_MODE)));
	        	
	        	curCam.ssid = Tools.decrypt(attributes.getValue(UCCamStorageHelper.STR_SSID));
	        	
	        	// master and obj_id are optional; when absent they keep the CameraEntry defaults
	        	// of 0 and "", so files written without them still load.
	        	String masterStr = attributes.getValue(UCCamStorageHelper.STR_MASTER);
	        	if( masterStr != null)
	        	{
	        		curCam.master = Integer.valueOf(Tools.decrypt(masterStr));
	        	}
	        	
	        	String obj_id = attributes.getValue(UCCamStorageHelper.STR_OBJ_ID);
	        	if( obj_id != null)
	        	{
	        		curCam.obj_id = Tools.decrypt(obj_id);
				}
	        }

	        this.tagName = qName; 
	    } 
	} 	

}
