// A stand-in for the SlidingMenu library (jfeinstein10), written for this project from the calls the app makes,
// not the library's code. It holds the activity's content and a menu panel beside it on the left or right edge;
// showMenu() shows the panel over the content (with the shadow and the fade), a tap on the uncovered content or
// showContent() hides it. Swiping does not open it (the app sets TOUCHMODE_NONE).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final View fade;
	private final View shadow;
	private final FrameLayout menuFrame;
	private int mode;
	private int touchModeAbove;
	private int behindWidth = LayoutParams.MATCH_PARENT;
	private int shadowWidth;
	private OnOpenedListener onOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
		fade = new View(context);
		fade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		shadow = new View(context);
		menuFrame = new FrameLayout(context);
		menuFrame.setClickable(true);
		addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(shadow);
		addView(menuFrame);
		layoutPanel();
		showContent();
	}

	/** Moves the window's content (SLIDING_WINDOW: the decor's child, title bar included; SLIDING_CONTENT: the
	 * children of android.R.id.content) under this view, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		FrameLayout content = new FrameLayout(getContext());
		int count = slideStyle == SLIDING_WINDOW ? 1 : parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			content.addView(child);
		}
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		menuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, menuFrame, true);
	}

	public void setMode(int mode) {
		this.mode = mode;
		layoutPanel();
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		layoutPanel();
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		layoutPanel();
	}

	public void setShadowDrawable(Drawable drawable) {
		shadow.setBackground(drawable);
	}

	public void setFadeDegree(float degree) {
		fade.setBackgroundColor(Color.argb(Math.round(degree * 255), 0, 0, 0));
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	/** The panel on the mode's edge, behindWidth wide; the shadow just outside its inner edge. */
	private void layoutPanel() {
		int gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		menuFrame.setLayoutParams(new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, gravity));
		LayoutParams shadowParams = new LayoutParams(shadowWidth, LayoutParams.MATCH_PARENT, gravity);
		if (behindWidth > 0) {
			if (mode == RIGHT) {
				shadowParams.rightMargin = behindWidth;
			} else {
				shadowParams.leftMargin = behindWidth;
			}
		}
		shadow.setLayoutParams(shadowParams);
	}

	public boolean isMenuShowing() {
		return menuFrame.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		fade.setVisibility(VISIBLE);
		shadow.setVisibility(VISIBLE);
		menuFrame.setVisibility(VISIBLE);
		if (onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	public void showContent() {
		fade.setVisibility(GONE);
		shadow.setVisibility(GONE);
		menuFrame.setVisibility(GONE);
	}
}
