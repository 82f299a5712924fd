/*
 * Holds the data for one menu tile: a title, int icon and background values, a colour string, an
 * image URL and assorted flags and identifiers. Each of the six constructors fills a different
 * subset of fields. Every field that the chosen constructor skips keeps its Java default of null,
 * 0 or false. No method reads any other; all state is plain fields exposed through getters and
 * setters, and widthCell and heightCell are set only through their setters.
 */
package com.nordavex.data;

public class PhotoMenu {
	private String title;
	private int picto;
	private int bgimage;
	private String bgcolor;
    private int widthCell;
    private int heightCell;
    private String module;
    private String urlimage;
    private String type;
    private int id;
    /**
     * Package-private, so classes in com.nordavex.data can read or write it directly. It is filled
     * only by the constructor that takes a String id, or by setId(String), and in both cases the
     * int id stays 0.
     */
    String idString;
    private String etag;
    private String children_banner;
    private int show_extended_post;
    private int show_original_url;
    private int show_all;
    private int parent_id;
    private int section;
    private String key;
    private String access;
    /**
     * navcontrol, file and centerText are package-private like idString, so same-package code can
     * change them without the accessors.
     */
    String navcontrol;
    String file;
    boolean centerText;
    
	/**
	 * Sets the icon, background, module, key, access and navcontrol fields; urlimage, id, file and
	 * the show_* flags stay null or 0.
	 */
	public PhotoMenu(String title, int picto, int bgimage, String bgcolor, String module, String type, int section, String key, String access, String navcontrol, boolean centerText)
	{
		this.title = title;
		this.picto = picto;
		this.bgimage = bgimage;
		this.bgcolor = bgcolor;
		this.module = module;
		this.type = type;
		this.section = section;
		this.key = key;
        this.access = access;
        this.navcontrol = navcontrol;
        this.centerText = centerText;
	}
    
    /**
     * Same as the constructor above plus file; only this constructor ever sets file.
     */
    public PhotoMenu(String title, int picto, int bgimage, String bgcolor, String module, String type, int section, String key, String access, String navcontrol, String file, boolean centerText)
    {
        this.title = title;
        this.picto = picto;
        this.bgimage = bgimage;
        this.bgcolor = bgcolor;
        this.module = module;
        this.type = type;
        this.section = section;
        this.key = key;
        this.access = access;
        this.navcontrol = navcontrol;
        this.file = file;
        this.centerText = centerText;
    }
    
    /**
     * Differs from the next constructor only in its second parameter, int section here against
     * String urlimage there, and the compiler picks between them on that argument's type. This one
     * sets id and show_all; picto, bgimage and module stay 0 or null.
     */
    public PhotoMenu(String title, int section, String urlimage, String bgcolor, String type, int id, int show_all, boolean centerText)
    {
        this.title = title;
        this.urlimage = urlimage;
        this.bgcolor = bgcolor;
        this.type = type;
        this.id = id;
        this.show_all = show_all;
        this.section = section;
        this.centerText = centerText;
    }
    
    /**
     * Sets the two show_* flags together with id; section stays 0 because this constructor never
     * assigns it.
     */
    public PhotoMenu(String title, String urlimage, String bgcolor, String type, int id, int show_extended_post, int show_original_url, boolean centerText)
    {
        this.title = title;
        this.urlimage = urlimage;
        this.bgcolor = bgcolor;
        this.type = type;
        this.id = id;
        this.show_extended_post = show_extended_post;
        this.show_original_url = show_original_url;
        this.centerText = centerText;
    }
    
    /**
     * The only constructor that fills children_banner and parent_id, alongside section and id.
     */
    public PhotoMenu(String title, int section, String urlimage, String bgcolor, String type, int id, String children_banner, int parent_id, boolean centerText)
    {
        this.title = title;
        this.urlimage = urlimage;
        this.bgcolor = bgcolor;
        this.type = type;
        this.id = id;
        this.parent_id = parent_id;
        this.children_banner = children_banner;
        this.section = section;
        this.centerText = centerText;
    }
    
    /**
     * The only constructor that takes the id as a String, stored in idString, and the only one
     * that sets etag; the int id and bgcolor keep their defaults.
     */
    public PhotoMenu(String title, String urlimage, String type, String id, String etag, boolean centerText)
    {
        this.title = title;
        this.urlimage = urlimage;
        this.type = type;
        this.idString = id;
        this.etag = etag;
        this.centerText = centerText;
    }
    
    public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getPicto() {
		return picto;
	}
	public void setPicto(int picto) {
		this.picto = picto;
	}
	public int getBgimage() {
		return bgimage;
	}
	public void setBgimage(int bgimage) {
		this.bgimage = bgimage;
	}
	public String getBgcolor() {
		return bgcolor;
	}
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}
	public int getWidthCell() {
		return widthCell;
	}
	public void setWidthCell(int widthCell) {
		this.widthCell = widthCell;
	}
	public int getHeightCell() {
		return heightCell;
	}
	public void setHeightCell(int heightCell) {
		this.heightCell = heightCell;
	}
	public String getModule() {
		return module;
	}
	public void setModule(String module) {
		this.module = module;
	}

	public String getUrlimage() {
		return urlimage;
	}

	public void setUrlimage(String urlimage) {
		this.urlimage = urlimage;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
    
    public String getIdString() {
        return idString;
    }
    
    /**
     * Overloads setId(int) but writes idString, so a call with a String argument leaves the int id
     * unchanged; read the value back with getIdString.
     */
    public void setId(String id) {
        this.idString = id;
    }

	public int getShow_extended_post() {
		return show_extended_post;
	}

	public void setShow_extended_post(int show_extended_post) {
		this.show_extended_post = show_extended_post;
	}

	public int getShow_original_url() {
		return show_original_url;
	}

	public void setShow_original_url(int show_original_url) {
		this.show_original_url = show_original_url;
	}

	public int getShow_all() {
		return show_all;
	}

	public void setShow_all(int show_all) {
		this.show_all = show_all;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getChildren_banner() {
		return children_banner;
	}

	public void setChildren_banner(String children_banner) {
		this.children_banner = children_banner;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

    public String getAccess() {
        return access;
    }
    
    public void setAccess(String access) {
        this.access = access;
    }
    
    /**
     * Both this pair and getNavcontrol/setNavcontrol below read and write the same navcontrol
     * field, so a value set through either pair is returned by both getters.
     */
    public String getNavControl(){
    	return navcontrol;
    }
    
    public void setNavControl(String navcontrol){
    	this.navcontrol = navcontrol;
    }
    
	public String getNavcontrol() {
		return navcontrol;
	}

	public void setNavcontrol(String navcontrol) {
		this.navcontrol = navcontrol;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
	
	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean getCenterText() {
		return centerText;
	}
	
	public void setCenterText(boolean centerText) {
		this.centerText = centerText;
	}
	
}
