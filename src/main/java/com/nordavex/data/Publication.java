/*
 * Represents a publication record that is built from a server JSON object, written to a local
 * publications table, or reloaded from a cursor row. The JSON constructor and savePublication
 * address data by key and column name. loadPublication reads columns 0 to 17 by position, so the
 * table's column order has to match the order used there. cellWidth and cellHeight are never read
 * from JSON or stored in the database; they exist only in memory.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Publication implements Serializable{
	private int id;
	private String name;
	private String pubdate;
	private int pubtype;
	private String summary;
	private int category;
	private int theme;
	private int periodicity;
	private String lang;
	private int pages;
	private int parent_id;
	private int has_children;
	private String picture;
	private String pdf;
	private String updated_at;
	private String authors;
    /**
     * Not part of the JSON or SQL mapping, so these two values are lost after a save and reload
     * and are set only through their setters.
     */
    private int cellWidth;
    private int cellHeight;
    private String creator; 
    private int parent_publication;
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPubdate() {
		return pubdate;
	}
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	public int getPubtype() {
		return pubtype;
	}
	public void setPubtype(int pubtype) {
		this.pubtype = pubtype;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public int getTheme() {
		return theme;
	}
	public void setTheme(int theme) {
		this.theme = theme;
	}
	public int getPeriodicity() {
		return periodicity;
	}
	public void setPeriodicity(int periodicity) {
		this.periodicity = periodicity;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public int getPages() {
		return pages;
	}
	public void setPages(int pages) {
		this.pages = pages;
	}
	public int getParent_id() {
		return parent_id;
	}
	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
	public int getHas_children() {
		return has_children;
	}
	public void setHas_children(int has_children) {
		this.has_children = has_children;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getPdf() {
		return pdf;
	}
	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	
	public String getAuthors() {
		return authors;
	}
	public void setAuthors(String authors) {
		this.authors = authors;
	}
	
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	
	public int getCellWidth() {
        return cellWidth;
    }
    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }
    
    public int getCellHeight() {
        return cellHeight;
    }
    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }
    
	public String getCreator() {
        return creator;
    }
    public void setCreator(String creator) {
        this.creator = creator;
    }
    
    public int getParent_publication() {
        return parent_publication;
    }
    public void setParent_publication(int parent_publication) {
        this.parent_publication = parent_publication;
    }
	
	public Publication(){}
	
	/**
	 * Most keys use getInt or getString, which throw on a missing key. parent_publication and
	 * creator use optInt and optString, so when they are absent they become 0 and "" instead of
	 * aborting. On any exception the catch only prints it, and the object keeps whatever was
	 * assigned before the failing key. Example: a missing "pdf" leaves pdf, updated_at, authors
	 * and creator null and skips the pubdate null check.
	 */
	public Publication(JSONObject json){
		try {
			this.id = json.getInt("id");
			this.name = json.getString("name");
			this.pubdate = json.getString("pubdate");
			this.pubtype = json.getInt("pubtype");
			this.summary = json.getString("summary");
			this.category = json.getInt("category");
			this.theme = json.getInt("theme");
			this.periodicity = json.getInt("periodicity");
			this.lang = json.getString("lang");
			this.pages = json.getInt("pages");
			this.parent_id = json.getInt("parent_id");
			this.has_children = json.getInt("has_children");
			this.parent_publication = json.optInt("parent_publication");
			this.picture = json.getString("picture");
			this.pdf = json.getString("pdf");
			this.updated_at = json.getString("updated_at");
			// Android's JSONObject.getString returns the text "null" for a JSON null. This
			// converts it back to a real null, so pubdate is stored as SQL NULL. Only pubdate is
			// treated this way; other string fields keep the literal "null". pubdate was assigned
			// successfully by this point, so the equals call cannot hit a null.
			if (this.pubdate.equals("null")) {
			    this.pubdate = null;
			}
			this.authors = json.getString("authors");
			this.creator = json.optString("creator");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Upserts by id, like Post.savePost. The SELECT decides between insert and update, and the
	 * same filters and args target the update. All eighteen mapped columns are written each time,
	 * and a null db skips the call. The cursor is closed in finally even when a write throws.
	 */
	public void savePublication(SQLiteDatabase db){
		if(db != null){
			String filters = "id = ?";
			String[] args = {Integer.toString(this.id)};
			Cursor c = db.rawQuery("SELECT * FROM publications where " + filters,args);
			
			ContentValues cv = new ContentValues();
			cv.put("id", this.id);
			cv.put("name", this.name);
			cv.put("pubdate", this.pubdate);
			cv.put("pubtype", this.pubtype);
			cv.put("summary", this.summary);
			cv.put("category",this.category);
			cv.put("theme", this.theme);
			cv.put("periodicity", this.periodicity);
			cv.put("lang", this.lang);
			cv.put("pages", this.pages);
			cv.put("parent_id", this.parent_id);
			cv.put("has_children", this.has_children);
			cv.put("picture", this.picture);
			cv.put("pdf", this.pdf);
			cv.put("updated_at", this.updated_at);
			cv.put("authors", this.authors);
			cv.put("creator", this.creator);
			cv.put("parent_publication", this.parent_publication);
			
			try{
				if (!c.moveToFirst()) {
					db.insert("publications", null, cv);
				}else{
					db.update("publications", cv, filters, args);
				}
			}finally{
				c.close();
			}
		}
	}
	
	/**
	 * Reads by position, so the cursor must sit on a valid row whose columns run id, name,
	 * pubdate, pubtype, summary, category, theme, periodicity, lang, pages, parent_id,
	 * has_children, picture, pdf, updated_at, authors, creator, parent_publication.
	 * parent_publication comes last here, although the JSON constructor reads it earlier.
	 */
	public void loadPublication(Cursor c){
		this.id = c.getInt(0);
		this.name = c.getString(1);
		this.pubdate = c.getString(2);
		this.pubtype = c.getInt(3);
		this.summary = c.getString(4);
		this.category = c.getInt(5);
		this.theme = c.getInt(6);
		this.periodicity = c.getInt(7);
		this.lang = c.getString(8);
		this.pages = c.getInt(9);
		this.parent_id = c.getInt(10);
		this.has_children = c.getInt(11);
		this.picture = c.getString(12);
		this.pdf = c.getString(13);
		this.updated_at = c.getString(14);
		this.authors = c.getString(15);
		this.creator = c.getString(16);
		this.parent_publication = c.getInt(17);
	}
	
}
