/*
 * Lists notifications, each with an icon loaded by URL, an HTML body whose links can be tapped,
 * and the time it was sent as plain text. Rows are reused when the list passes in convertView.
 */
package com.nordavex.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.Notification;
import com.nordavex.images.ImageLoader;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
	boolean type=false;
	protected Activity activity;
	protected ArrayList<Notification> notifications;
	public ImageLoader imageLoader;
	/**
	 * Holds only the image view of the most recently bound row; each getView call overwrites it.
	 */
	private ImageView imageView;

	public NotificationAdapter(Activity activity,
                               ArrayList<Notification> notifications) {
		this.activity = activity;
		this.notifications=notifications;
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return notifications.size();
	}

	public Object getItem(int position) {
		return notifications.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.notification_item, null);
		}
		imageView = (ImageView)vi.findViewById(R.id.imagenNotification);
		Notification notification=notifications.get(position);
		// The icon goes to the loader without an empty check. The next two lines work as a pair:
		// Html.fromHtml turns rich_text into styled spans, including link spans, and
		// LinkMovementMethod lets those links respond to taps instead of only being styled.
		imageLoader.DisplayImage(notification.getIcon(), activity, imageView);
		((TextView)vi.findViewById(R.id.textoNotification)).setText(Html.fromHtml(notification.getRich_text()));
		((TextView)vi.findViewById(R.id.textoNotification)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)vi.findViewById(R.id.tiempoNotification)).setText(notification.getSent());
		return vi;
	}
}
