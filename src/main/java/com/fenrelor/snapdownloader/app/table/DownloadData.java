/*
 * Keeps one Sugar ORM row per download, with its name, file path, url, progress, a "done/total"
 * size text, speed and a status code. getStatusString maps the codes 0 to 6 to labels.
 * getCompleted, getDownloading and init select rows by those codes. The creation time, kept as
 * tag, is the key that removeData, renameData and saveData use to find the stored rows that match
 * an in-memory object.
 */
package com.fenrelor.snapdownloader.app.table;

import android.text.TextUtils;

import com.orm.SugarRecord;
import com.fenrelor.snapdownloader.app.ui.browser.service.AppInfo;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class DownloadData extends SugarRecord implements Serializable {

	private String name;
	private String path;
	private String url;
	private int progress = 0;
	private String downloadPerSize = "";
	private int status = 1;
	private double speed = 0;
	private String tag;
	
	public DownloadData(String name, String path, String url) {
		super();
		// The creation time in milliseconds becomes the tag used to find this download's rows
		// later.
		tag = String.valueOf(System.currentTimeMillis());
		this.name = name;
		this.path = path;
		this.url = url;	    
	}

	/**
	 * Sugar builds each row it reads through this constructor.
	 */
	public DownloadData() {
	}

	/**
	 * Deletes only a file that exists; any exception is printed and swallowed.
	 */
	public static void deleteFile(String path){
		try {
			File file =  new File(path);
			if(file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static List<DownloadData> getCompleted() {
		 List<DownloadData> list = find(DownloadData.class,"status=?",new String[]{"6"});
		 return list;
	}

	/**
	 * Codes 1, 3, 4 and 5 (CONNECTING, DOWNLOADING, PAUSED and DOWNLOAD ERROR) count as
	 * unfinished, newest id first. Code 6 is left to getCompleted.
	 */
	public static List<DownloadData> getDownloading() {
		 List<DownloadData> list = find(DownloadData.class, "status=? or status=? or status=? or status=?", new String[]{"1","3","4","5"}, null, "id DESC", null);
		return list;
	}
	
	/**
	 * Rows left at 3 (DOWNLOADING) move to 4 (PAUSED). An exception stops the pass partway and is
	 * only printed.
	 */
	public static void init(){
		try {
			List<DownloadData> list = find(DownloadData.class,"status=?",new String[]{"3"});
			for (DownloadData item : list) {
				item.setStatus(4);
				item.save();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every row that shares the download's tag, and each row's file on disk.
	 */
	public static void removeData(DownloadData download){
		List<DownloadData> list = find(DownloadData.class,"tag=?",new String[]{String.valueOf(download.getTag())});
		for (DownloadData item : list) {
			deleteFile(item.getPath());
			item.delete();
		}
	}
	
	/**
	 * Stops at the first row whose file can't be renamed and leaves that row unchanged. The name
	 * argument is stored raw, and getName decodes it on each read.
	 */
	public static void renameData(DownloadData download,String name){
		List<DownloadData> list = find(DownloadData.class,"tag=?",new String[]{String.valueOf(download.getTag())});
		for (DownloadData item : list) {
			String path = renameFile(item.getPath(), name);
			if(TextUtils.isEmpty(path))
				return;
			
			item.setName(name);
			item.setPath(path);
			item.save();
		}
	}
	
	/**
	 * name replaces only the last path segment and stays in the same directory. "" is returned
	 * when the file can't be renamed or an exception is thrown.
	 */
	public static String renameFile(String path, String name) {
		try {
			File file = new File(path);
			String parent = file.getParent();
			String file_name = file.getName();
			File ofile = new File(parent, file_name);
			File nfile = new File(parent, name);
			if (!ofile.renameTo(nfile))
				return "";
			return nfile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Copies every field of download, tag included, into each stored row with the same tag and
	 * saves it. A download with no matching row is not inserted.
	 */
	public static void saveData(DownloadData download){
		List<DownloadData> list = find(DownloadData.class,"tag=?",new String[]{String.valueOf(download.getTag())});
		for (DownloadData item : list) {
			item.set(download);
			item.save();
		}
	}

	public String getDownloadPerSize() {
		return downloadPerSize;
	}

	/**
	 * URL-decodes on every read, so "my%20clip.mp4" and "my+clip.mp4" both read as "my clip.mp4".
	 * A name that doesn't decode, such as "50% off.mp4", reads as stored.
	 */
	public String getName() {
		String decoded = name;
		try {
			decoded = URLDecoder.decode(decoded, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
		}
		return decoded;
	}

	public String getPath() {
		return path;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Returns the directory that holds the file. It is "UNKNOWN" only if building the File throws,
	 * for example on a null path.
	 */
	public String getSavedPath() {
		String path = "UNKNOWN";
		try {
			File dFile = new File(this.path);
			path = dFile.getParent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return path;
	}

	public double getSpeed() {
		return speed;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Code 2 maps to an empty string, and any code outside 0 to 6 gives "UNKNOWN".
	 */
	public String getStatusString() {
		switch (status) {
		case 0:
			return "NOT DOWNLOAD";
		case 1:
			return "CONNECTING";
		case 2:
			return "";
		case 3:
			return "DOWNLOADING";
		case 4:
			return "PAUSED";
		case 5:
			return "DOWNLOAD ERROR";
		case 6:
			return "COMPLETE";
		}

		return "UNKNOWN";
	}

	public String getTag() {
		return tag;
	}

	/**
	 * downloadPerSize is read as "done/total", so "3 MB/10 MB" gives "10 MB". A null or empty
	 * value, or one without "/", gives "UNKNOWN".
	 */
	public String getTotalSize() {
		if (TextUtils.isEmpty(downloadPerSize))
			return "UNKNOWN";

		String total = "UNKNOWN";

		String[] text = downloadPerSize.split("/");
		if (text.length > 1)
			total = text[1];

		return total;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Copies state only and leaves the row id alone, so each row keeps its identity when saveData
	 * saves it.
	 */
	public void set(DownloadData download) {
		this.tag = download.getTag();
		// The raw name is copied, so getName decodes it once on read.
		this.name = download.name;
		this.path = download.getPath();
		this.url = download.getUrl();
		this.progress = download.getProgress();
		this.downloadPerSize = download.getDownloadPerSize();
		this.status = download.getStatus();
		this.speed = download.getSpeed();
	}

	public void setDownloadPerSize(String downloadPerSize) {
		this.downloadPerSize = downloadPerSize;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		String text = "id=" + getId() + "," + '\n';
		text += "name=" + getName() + "," + '\n';
		text += "path=" + getPath() + "," + '\n';
		text += "url=" + getUrl() + "," + '\n';		
		text += "status=" + AppInfo.getStatusText(getStatus());

		return text;
	}
}
