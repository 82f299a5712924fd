package com.nordavex.carousel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavex.R;

/**
 * One item of the Carousel (layout "item"): an image with its name below. The name is what
 * callers compare to tell the items apart.
 */
public class CarouselItem extends FrameLayout {
	private ImageView image;
	private TextView text;
	private String name;

	public CarouselItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item, this, true);
		image = (ImageView) findViewById(R.id.item_image);
		text = (TextView) findViewById(R.id.item_text);
	}

	public void setImageDrawable(Drawable drawable) {
		image.setImageDrawable(drawable);
	}

	public void setName(String name) {
		this.name = name;
		text.setText(name);
	}

	public String getName() {
		return name;
	}
}
