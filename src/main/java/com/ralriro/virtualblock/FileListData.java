/*
 * Plain holder for one listed file. The list adapter reads it to fill a cell and, for owned
 * entries, to delete the document and its image with the entry's own token.
 */
package com.ralriro.virtualblock;

import android.graphics.Bitmap;

public class FileListData {
	private String id;
	private String title;
	private String user;
	private String user_id;
	private String img_id;
	private String img_url;
	private Bitmap  image;
	private Bitmap  image_def;
	private boolean owner; 
	private int     count;
	private String  token;
	
	FileListData(String _id, String _title, String _user, String _user_id, String _img_id, Bitmap _image_def, boolean _owner, int _count, String _token) {
		this.id        =  _id;
		this.title     =  _title;
		this.user      =  _user;
		this.user_id   =  _user_id;
		this.img_id    =  _img_id;
		this.img_url   =  System.getProperty("google.docs.url", "https://docs.google.com/")+"uc?id="+_img_id;
		// The image field starts null and is only filled through setImage; image_def is kept
		// separately.
		this.image     =  null;
		this.image_def =  _image_def;
		this.owner     =  _owner;
		this.count     =  _count;
		this.token     =  _token;
	}
	
	public void setId(String _id) {
		this.id = _id;
	}
	public String getId() {
		return this.id;
	}
	
	public void setTitle(String _title) {
		this.title = _title;
	}
	public String getTitle() {
		return this.title;
	}
	
	public void setUser(String _user) {
		this.user = _user;
	}
	public String getUser() {
		return this.user;
	}
	
	public void setUserId(String _user_id) {
		this.user_id = _user_id;
	}
	public String getUserId() {
		return this.user_id;
	}
	
	/**
	 * Changing the image id leaves img_url as it was derived in the constructor; the two agree
	 * again only after setImageUrl.
	 */
	public void setImageId(String _img_id) {
		this.img_id = _img_id;
	}
	public String getImageId() {
		return this.img_id;
	}
	
	public void setImageUrl(String _img_url) {
		this.img_url = _img_url;
	}
	public String getImageUrl() {
		return this.img_url;
	}
	
	public void setImage(Bitmap _image) {
		this.image = _image;
	}
	public Bitmap getImage() {
		return this.image;
	}
	
	public void setImageDef(Bitmap _image_def) {
		this.image_def = _image_def;
	}
	public Bitmap getImageDef() {
		return this.image_def;
	}
	
	public void setOwner(boolean _owner) {
		this.owner = _owner;
	}
	public boolean getOwner() {
		return this.owner;
	}
	
	public void setCount(int _count) {
		this.count = _count;
	}
	public int getCount() {
		return this.count;
	}
	
	public void setToken(String _token) {
		this.token = _token;
	}
	public String getToken() {
		return this.token;
	}
}
