/*
 * A Button that takes its typeface from a file in the assets "fonts/" folder, named by the
 * "fontFile" layout attribute or passed to setFontFile. Loaded typefaces go into a static map
 * keyed by file name, so each file is read from assets once and then shared by every instance of
 * this class.
 */
package com.nordavex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;

public class MyButton extends Button {

	protected static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
	
	/**
	 * Reads no attribute, so the default typeface stays until setFontFile is called.
	 */
	public MyButton(Context context) {
		super(context);
	}
	
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs.getAttributeValue("http://capptiva.es", "fontFile"));
	}
	
	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs.getAttributeValue("http://capptiva.es", "fontFile"));
	}
	
    protected final void init(String attr) {
        if (attr != null) {
        	Typeface tf = typefaceCache.get(attr);
        	if (tf == null) {
        		tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + attr);
        		typefaceCache.put(attr, tf);
        	}
        	this.setTypeface(tf);
        }
    }
    
	public void setFontFile(String attr) {
        if (attr != null) {
        	Typeface tf = typefaceCache.get(attr);
        	if (tf == null) {
        		tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + attr);
        		typefaceCache.put(attr, tf);
        	}
        	this.setTypeface(tf);
        }
	}
	
}
