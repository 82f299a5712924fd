/*
 * An EditText whose typeface is loaded from "fonts/" plus the "fontFile" layout attribute. The
 * static cache keeps one Typeface per file name, so repeated views do not reload the asset.
 */
package com.nordavex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashMap;

public class MyEditText extends EditText {

	protected static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
	
	/**
	 * Built without attributes, this view keeps the default typeface.
	 */
	public MyEditText(Context context) {
		super(context);
	}
	
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs.getAttributeValue("http://capptiva.es", "fontFile"));
	}
	
	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs.getAttributeValue("http://capptiva.es", "fontFile"));
	}
	
    protected final void init(String attr) {
        // A missing attribute gives null, which leaves the default typeface unchanged.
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
