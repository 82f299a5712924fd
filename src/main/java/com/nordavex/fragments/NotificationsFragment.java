package com.nordavex.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.nordavex.R;
import com.nordavex.adapters.NotificationAdapter;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Database;
import com.nordavex.data.Notification;
import com.nordavex.data.State;
import com.nordavex.data.User;
import com.nordavex.request.JSONRequest;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends ParentFragment  implements JSONRequest.OnNotificationsDownloaded{

	ArrayList<Notification> notifications;      //notificaciones

	NotificationAdapter mAdapter;					//adaptador del listview
	ListView lv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.notifications_fragment, container, false);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Called first so that act, width, gridS and config are filled in before anything below
		// reads them.
		super.onActivityCreated(savedInstanceState);
		
		module = State.NOTIFICACIONES;

		layoutId = R.id.layoutNotificaciones;

		act.getSharedPreferences("etags", Context.MODE_PRIVATE);

		// Wide screens slide in from the left (negative width), phones from the right; both end at
		// the layout's own position.
		if(GridFragment.config.smallestScreenWidthDp >= 600){
			fromX = -width;
			fromY = 0;
			toX = 0;
			toY = 0;
		}else{
			fromX = width;
			fromY = 0;
			toX = 0;
			toY = 0;
		}

		// Must follow the offsets above, because buildLayout builds its slide animation from them.
		buildLayout();


		notifications = new ArrayList<Notification>();

		View rl = act.findViewById(layoutId);

		int imageResource = act.getResources().getIdentifier("comm_bg","drawable", act.getPackageName());

		rl.setBackgroundResource(imageResource);

		String url;
		
		
		// Both the user id and the token are needed; otherwise the user 0 list is requested
		// without a token.
		if(User.getUser_id(act)!=null && User.getAuth_token(act)!=null){
			/* 
			 *Creo la URL para la llamada al servicio REST para descargarme las notificaciones
			 */
			url = AppInfo.apiendpoint+"users/"+User.getUser_id(act)+"/pushnotifications/?auth_token="+User.getAuth_token(act);
		}else{
			
			url = AppInfo.apiendpoint+"users/0/pushnotifications";
			
		}
		
		// The spice manager is set before the request is started.
		JSONRequest.getSharedInstance().setSpiceManager(act.getSpiceManager());
		
		JSONRequest.getSharedInstance().notificationsRequest(act.getApplicationContext(), this, url);
		
		lv = (ListView) act.findViewById(R.id.listNotification);
	
		// The adapter holds the same list that Actualizar refills, so notifyDataSetChanged is
		// enough to show new rows.
		mAdapter = new NotificationAdapter(act,notifications);
	
		//Seteo el adaptador del listview
		lv.setAdapter(mAdapter);
		
		String[] params={"no_exit"};
	
		// Shows the locally stored notifications right away while the download is running.
		new Actualizar().execute(params);
		
	}

	private void buildLayout(){

		View rl = act.findViewById(layoutId);

		if(config.smallestScreenWidthDp >= 600){
			rl.getLayoutParams().width = width;
			// On wide screens the height is gridS minus 50dp converted to pixels.
			rl.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50, act));
		}else{
			rl.getLayoutParams().width = width;
		}
		if(act.doAnimations){
			TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
			slide.setDuration(AppInfo.animation_duration);
			slide.setFillAfter(true);
			rl.startAnimation(slide);

			slide.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {


				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// true reports that this fragment has been shown; hide reports false.
					contentListener.onHiddenFragments(module, true);
				}
			});
		}

	}
	
	
	
	/**
	 *Guarda en la bbdd local las notificaciones descargadas y recarga el listado.
	 * @param result: resultado devuelto por la llamada al REST
	 */
	public void setResult(String result) {
		if(result!=null){
			// A null result changes nothing. A notModified answer keeps the stored rows but still
			// reloads the list.
			if(!result.equals(AppInfo.notModified)){
				/*
				 * Vacio la tabla
				 * de las notificaciones
				 * por que me interesa todas
				 * las descargadas
				 */
				Database dbHelper=new Database(act,"DBnotifications",null,AppInfo.database_version);
				SQLiteDatabase database=dbHelper.getWritableDatabase();
				// The delete and the inserts below are committed in one transaction, and only when
				// the whole download is read; otherwise the stored rows stay.
				database.beginTransaction();
				try {
					// The where clause "1" matches every row, so the table holds only the latest
					// download.
					database.delete("notifications", "1", null);
					
					//Creo el JSONArray del servicio REST
					JSONArray arrayNotifications = new JSONArray(result);
					//Recorro el array de las notificaciones y opero con ellas
					for (int i = 0; i < arrayNotifications.length(); i++) {


						JSONObject jsonObject = arrayNotifications.getJSONObject(i);
						Notification n = new Notification(jsonObject);
						n.saveNotification(database);

					}
					database.setTransactionSuccessful();
					
				} catch (JSONException e) {
				}
				database.endTransaction();
				database.close();
				dbHelper.close();
				
				
			}
			
			
			String[] params={"exit"};
			new Actualizar().execute(params);
		}

		

	}
	
	/**
	 * doInBackground reads the local table with the newest sent first, and onPostExecute puts those
	 * rows in the list on the UI thread and refreshes the list view.
	 */
	protected class Actualizar extends AsyncTask<String, Integer, Boolean>{
		String exit;
		ArrayList<Notification> loaded = new ArrayList<Notification>();
		@Override
		protected Boolean doInBackground(String... params) {
			//Esta clase carga de la bbdd local las notificaciones

			Database dbHelper=new Database(act,"DBnotifications",null,AppInfo.database_version);
			SQLiteDatabase database=dbHelper.getReadableDatabase();
			// The caller passes "no_exit" at startup and "exit" after a download.
			exit=params[0];
			if (database!=null){

				String[] str={};
				
				
				Cursor c = database.rawQuery("SELECT * FROM notifications ORDER BY sent DESC",str);
				
				try {
					if (c.moveToFirst()) {
						do { 
							Notification n=new Notification();
							n.loadNotification(c);
							
							loaded.add(n);

						} while(c.moveToNext());
					}
				} finally {
					c.close();

				}

			}
			database.close();
			dbHelper.close();
			
				return true;

		}
		@Override
		
		protected void onPostExecute(Boolean result) {
			notifications.clear();
			notifications.addAll(loaded);
			mAdapter.notifyDataSetChanged();
			
			
		}



	}

	
	@Override
	public void OnNotificationsDownloaded(String result) {
		setResult(result);
		
		
	}
	@Override
	public void OnNotificationsFailed() {
		
		
	}
	@Override
	public void OnNoNetwork() {
		
		
	}



}
