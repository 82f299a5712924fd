package com.nordavex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.listeners.ActivityMethods;

/**
 * Base for the sliding panels. Subclasses set layoutId, module and the four offsets before showing
 * or hiding.
 */
public class ParentFragment extends Fragment {

	protected  int gridS, width, height;	  //los px del regulador del medio de la pantalla
	protected ActivityMethods contentListener;
	
	protected GlobalActivity act;				//la actividad que encapsula al fragment.
	/**
	 * Static, so every fragment shares it, and each onActivityCreated overwrites it.
	 */
	public static Configuration config;  		//para obtener la configuracion.
	protected int layoutId;						// el layout de cada fragment.

	/**
	 * from is the hidden position and to is the shown position, as pixel offsets from the layout.
	 */
	protected int toX, toY, fromX, fromY;			//para la animación de cada fragment
	
	//el nombre del módulo del fragment.
	protected String module;					
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//saco los tamaños de la pantalla
		gridS = GlobalActivity.gridS;
		width =  GlobalActivity.width;
		height = GlobalActivity.height;
		// act is only set here, so subclasses must call this before using act.
		act = (GlobalActivity) getActivity();
		//guardo la configuración.
		config = act.getResources().getConfiguration();


	}
	
	/**
	 * Método para esconder el fragment.
	 * @param callback: booleano que indica si hay que llamar a la interfaz ActivityMethods.
	 */
	public void hide(final boolean callback){
		//dependiendo hasta donde tenga que esconderse se iran desde un lado u otro.
		View ll = getActivity().findViewById(layoutId);
		// Runs the show animation in reverse, from the shown position back to the hidden one.
		TranslateAnimation slide = new TranslateAnimation(toX, fromX, toY, fromY);
		slide.setDuration(AppInfo.animation_duration);
		// Without fillAfter the view would jump back into place once the slide ends.
		slide.setFillAfter(true);
		ll.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {

				// With callback false the fragment hides without telling the listener.
				if(callback)
					contentListener.onHiddenFragments(module, false);
				
			}
		});

	}

	protected Dialog crearDialogoAlerta(String error){
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(this.getString(R.string.Error));
		builder.setMessage(error);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// Get the AlertDialog from create()
		return builder.create();
	}
	
	protected Dialog crearDialogoInfo(String info){
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage(info);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// Get the AlertDialog from create()
		return builder.create();
	}
	
	
	/**
	 * When close is true, pressing OK also finishes the activity.
	 */
	protected Dialog crearDialogoClose(String info, final boolean close){
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage(info);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if(close)
				  act.finish();
			}
		});

		// Get the AlertDialog from create()
		return builder.create();
	}

	public void setClickable(boolean click){
		getActivity().findViewById(layoutId).setClickable(click);
	}
	public ActivityMethods getContentListener() {
		return contentListener;
	}

	public void setContentListener(ActivityMethods contentListener) {
		this.contentListener = contentListener;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
}
