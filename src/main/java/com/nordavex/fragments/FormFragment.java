/*
 * Builds a form screen from a JSON configuration asset and posts what the user enters. The form
 * shown is chosen by the key set with setType, which must happen before onActivityCreated.
 * onActivityCreated picks a slide direction from the screen width, buildLayout sizes and animates
 * the scroll container, and parseConfig reads the title, colors, background and field list, adding
 * one framed block per field plus a send button. The button gathers the inputs into a flat list
 * (URL, count, then name/value pairs). sendData requires every value to be filled and a live
 * network, then SendForm posts the pairs off the main thread behind a spinner.
 */
package com.nordavex.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.utils.Pair;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FormFragment extends ParentFragment {
	/**
	 * Key of this form's object inside the configuration JSON; parseConfig reads it, so it has to
	 * be set before the activity is created.
	 */
	String type;
	/**
	 * Shared across the send flow: sendData creates it, SendForm.onPreExecute shows it and wires
	 * cancellation, and onPostExecute closes it.
	 */
	ProgressDialog pDialog;
	/**
	 * Configured submit path with "/api/v1/" removed; at submit time it is appended to
	 * AppInfo.apiendpoint.
	 */
	String submit_url;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View view = inflater.inflate(R.layout.form_fragment, container,false);
		return view;
		
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// module and layoutId must be set before buildLayout, which looks up the container by
		// layoutId.
		module = State.FORMULARIO;
		layoutId = R.id.scrollForm;
		// On screens whose smallest width is at least 600dp the form slides in from the left
		// (fromX = -width); otherwise it slides in from the right.
		if( GridFragment.config.smallestScreenWidthDp >= 600){
			fromX = -width;
			toX = 0;
			toY = 0;
			fromY = 0;	
		} else {
			fromX = width;
			toX = 0;
			toY = 0;
			fromY = 0;	
		}
		buildLayout();
		parseConfig();
	}
	
	/**
	 * Returns the zero-based line holding the cursor by counting newlines before the selection
	 * start, or -1 with no selection; for "ab\ncd" with the cursor at 4, "ab\nc" holds one
	 * newline, giving 1.
	 */
	private int getCurrentCursorLine(Editable editText) {
	    int selectionStartPos = Selection.getSelectionStart(editText);
	    if (selectionStartPos < 0) return -1;
	    return StringUtils.countMatches(editText.toString().substring(
	        0, selectionStartPos), "\n");
	}
	
	/**
	 * Any missing required key (form_title, the three colors, submit_url, fields) throws
	 * JSONException, which is caught at the end, so the fields added before that point stay on
	 * screen.
	 */
	private void parseConfig(){
		String config = Utils.loadJSONFromAsset(getActivity(),AppInfo.configuration);
		JSONObject json;
		try {
			json = new JSONObject(config);
			JSONObject form = json.getJSONObject(type);
			String bgimage = form.optString("bgimage");
			// getIdentifier takes a resource name without an extension, so "header.png" becomes
			// "header"; picto stays 0 when no image is configured or none is found.
			bgimage = bgimage.replace(".jpg", "");
			bgimage = bgimage.replace(".png", "");
			int picto = 0;
			if(!bgimage.equals("")){
				picto = act.getResources().getIdentifier(bgimage, "drawable", act.getPackageName());
			}
			String form_title = form.getString("form_title");
			
			TextView tv = (TextView )act.findViewById(R.id.textForm);
			tv.setText(form_title);
			String fg_bgcolor = form.getString("fg_bgcolor");
			// Config colors use a "0x" prefix, which Color.parseColor does not accept, so
			// "0xFF3366" becomes "#FF3366".
			fg_bgcolor = fg_bgcolor.replace("0x", "#");
			String fg_lblcolor = form.getString("fg_lblcolor");
			fg_lblcolor = fg_lblcolor.replace("0x", "#");
			String fg_txtcolor = form.getString("fg_txtcolor");
			fg_txtcolor = fg_txtcolor.replace("0x", "#");
			tv.setTextColor(Color.parseColor(fg_txtcolor));
			submit_url = form.getString("submit_url");
			submit_url = submit_url.replace("/api/v1/", "");
			LinearLayout rl = (LinearLayout)act.findViewById(R.id.formularioLinear);
			View scroll = act.findViewById(layoutId);
			
			
			BitmapDrawable bmd;
			
			// A configured image is used unscaled; otherwise the default publications image is
			// tiled in both directions to fill the scroll area.
			if (picto != 0){
				Bitmap bitmap = BitmapFactory.decodeResource(act.getResources(), picto);
				bmd = new BitmapDrawable(act.getResources(), bitmap);
			} else {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("comm_bg_publications", "drawable",
						act.getPackageName()));
				bmd = new BitmapDrawable(bmp);
				bmd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
			}
			
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				scroll.setBackground(bmd);
			} else {
				scroll.setBackgroundDrawable(bmd);
			}
			
			JSONArray fields = form.getJSONArray("fields");
			// Each field becomes a FrameLayout with two stacked layers: a half-transparent rounded
			// backdrop tinted fg_bgcolor, and on top an opaque "content" block with the label and
			// input. Keeping the alpha on a separate layer leaves the text fully opaque.
			for( int i=0; i<fields.length();i++) {
				JSONObject field = fields.getJSONObject(i);
				FrameLayout fl = new FrameLayout(act);
				
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, (int)Utils.convertDpToPixel(10f, act), 0, (int)Utils.convertDpToPixel(10f, act));
				
				LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params1.setMargins((int)Utils.convertDpToPixel(10f, act), (int)Utils.convertDpToPixel(5f, act), (int)Utils.convertDpToPixel(10f, act), (int)Utils.convertDpToPixel(5f, act));
			    LinearLayout llAlpha = new LinearLayout(act);
			    llAlpha.setOrientation(LinearLayout.VERTICAL);
			    llAlpha.setAlpha(0.5f);
			    llAlpha.setBackgroundResource(R.drawable.rounded_corners);
			    GradientDrawable d1 = (GradientDrawable)llAlpha.getBackground();
			    d1.setColor(Color.parseColor(fg_bgcolor)); 
			    LinearLayout ll = new LinearLayout(act);
			    // The submit handler finds the block holding the inputs by this tag.
			    ll.setTag("content");
			    ll.setOrientation(LinearLayout.VERTICAL);
				TextView label = new TextView(act);
				label.setTextColor(Color.parseColor(fg_lblcolor));
				label.setText(field.getString("label"));
				label.setTypeface(null, Typeface.BOLD);
				label.setPadding((int)Utils.convertDpToPixel(15f, act), (int)Utils.convertDpToPixel(10f,act), (int)Utils.convertDpToPixel(10f, act), (int)Utils.convertDpToPixel(5f, act));
				ll.addView(label);
					
				LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params2.setMargins((int)Utils.convertDpToPixel(10f, act), 0, (int)Utils.convertDpToPixel(10f, act), (int)Utils.convertDpToPixel(10f, act));
				
				// Only "textarea", "text" and "email" add an EditText; any other type leaves a
				// block with a label and no input. Each input's tag is the field name that is
				// later sent as the parameter name.
				if(field.getString("type").equals("textarea")){
					
					EditText textarea = new EditText(act);	
					textarea.setInputType(InputType.TYPE_CLASS_TEXT);
					textarea.setSingleLine(false);
					textarea.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					textarea.setTag(field.getString("name")); 
					textarea.setGravity(Gravity.TOP);
					textarea.setEllipsize(TruncateAt.END);
					textarea.setMinimumHeight((int)Utils.convertDpToPixel(200f, act));
					// Caps the text area at 350 characters.
					int maxLength = 350;  
					textarea.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});  
					textarea.setBackgroundResource(R.drawable.stroke_formfield);
					// Assumes stroke_formfield is a shape drawable; the 2px stroke is recolored to
					// the form's background color.
					GradientDrawable gd = (GradientDrawable)textarea.getBackground(); 
					gd.setStroke(2, Color.parseColor(fg_bgcolor));
				    textarea.invalidate();
					params2.height=LayoutParams.WRAP_CONTENT;
					ll.addView(textarea,params2);

				} else if(field.getString("type").equals("text")){
					
					EditText text = new EditText(act);
					text.setInputType(InputType.TYPE_CLASS_TEXT);
					text.setTag(field.getString("name")); 
					text.setBackgroundResource(R.drawable.stroke_formfield);
					GradientDrawable gd = (GradientDrawable)text.getBackground(); 
					gd.setStroke(2, Color.parseColor(fg_bgcolor));
					text.invalidate();
					ll.addView(text,params2);
					
				} else if (field.getString("type").equals("email")){
					
					EditText email = new EditText(act);
					email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					email.setTag(field.getString("name")); 
					email.setBackgroundResource(R.drawable.stroke_formfield);
					GradientDrawable gd = (GradientDrawable)email.getBackground(); 
					gd.setStroke(2, Color.parseColor(fg_bgcolor));
					email.invalidate();
					ll.addView(email,params2);
				}
				fl.addView(llAlpha);
				fl.addView(ll,params1);
				rl.addView(fl,params);
			}
			
			RelativeLayout bLayout = new RelativeLayout(act);
			
			// initiate a Button
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
			        RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pins the button to the right edge.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			Button b = new Button(act);
			b.setBackgroundColor(Color.parseColor(fg_bgcolor));
			b.setText(getResources().getString(R.string.enviar));
			b.setTextSize(16f);
			b.setLayoutParams(layoutParams);
			b.setTextColor(Color.parseColor(fg_lblcolor));
			// The click handler reads the inputs at click time, so the values sent are whatever
			// the user has typed by then.
			b.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// URL, input count, then name/value pairs of every input
					ArrayList<String> params = new ArrayList<String>();
					params.add(AppInfo.apiendpoint+submit_url);
					// The count is set once the pairs are collected: a field of another type has a
					// frame and a label but no input, so it adds no pair.
					params.add("");
					// Walks rl → FrameLayout → "content" block → EditText. The button row is a
					// RelativeLayout, so the instanceof check skips it.
					for(int i=0; i < rl.getChildCount(); i++){
						if(rl.getChildAt(i) instanceof FrameLayout){
							FrameLayout frame =  (FrameLayout)rl.getChildAt(i);
							for(int j=0; j < frame.getChildCount(); j++){
								if(frame.getChildAt(j).getTag() != null && frame.getChildAt(j).getTag().equals("content")){
									LinearLayout block = (LinearLayout)frame.getChildAt(j);
									for( int k=0; k < block.getChildCount(); k++){
										if(block.getChildAt(k) instanceof EditText){
											params.add((String)block.getChildAt(k).getTag());
											params.add(((EditText)block.getChildAt(k)).getText().toString());
										}
									}
								}
							}
						}
					}
					// The count fills the slot reserved at index 1; with three inputs the list has
					// 8 entries, and (8 - 2) / 2 = 3.
					params.set(1, Integer.toString((params.size() - 2) / 2));
					sendData(params);
					

				}
			});
			bLayout.addView(b,layoutParams);
			rl.addView(bLayout);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	
	}
	
	/**
	 * Values sit at indices 3, 5, 7 and so on. With a count of 2, indices 3 and 5 are checked. A
	 * value made only of spaces still passes.
	 */
	private void sendData(ArrayList<String> params){
		// every field value must be non-empty
		int index = 3;
		boolean sendForm = true;
		for(int i=0;  i < Integer.parseInt(params.get(1)); i++){
			if(params.get(index).equals("")){
				sendForm = false;
			}
			index += 2;
		}

		if(sendForm){
			ConnectivityManager connMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				// The dialog is only built here; SendForm.onPreExecute adds the cancel listener
				// and shows it.
				pDialog = new ProgressDialog(act);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setMessage(act.getString(R.string.procesando));
			    pDialog.setCancelable(true);

			    // The list becomes the varargs array that doInBackground receives in the same
			    // layout.
			    String[] arrayValue = params.toArray(new String[params.size()]);
				new SendForm().execute(arrayValue);
				
			} else {
				Dialog d = crearDialogoAlerta(getResources().getString(R.string.noNetwork));
				d.setCanceledOnTouchOutside(true);
				d.show();
			}
		
		}  else {
			Dialog d = this.crearDialogoAlerta(getResources().getString(R.string.camposObligatorios));
			d.setCanceledOnTouchOutside(true);
			d.show();	
		}
		
	}
	
	private class SendForm extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			ArrayList<Pair> listParam = new ArrayList<Pair>();
			// Rebuilds the name/value pairs starting after the URL and count slots.
			int index = 2;
			for(int i=0; i < Integer.parseInt(params[1]);i++){
				Pair p = new Pair(params[index], params[index+1]);
				index = index+2;
				listParam.add(p);
			}
			
			// The posted form's result comes back as a string; onPostExecute treats an empty
			// string as a failed submission.
			String result = Utils.doHttpRequest(Integer.parseInt(params[1]), listParam, params[0], "POST", false);
			
			
			return result;
		}
		
		@Override
        protected void onPostExecute(String result) {
			// Runs on the main thread only if the task was not cancelled. Any non-empty response
			// counts as success.
			pDialog.cancel();
			if(!result.equals("")){
				Dialog d = crearDialogoInfo(act.getString(R.string.formularioEnviado));
				d.show();
			} else {
				Dialog d = crearDialogoAlerta(act.getString(R.string.errorFormulario));
				d.show();
			}
		}
		@Override
        protected void onPreExecute() {
            pDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                	// Cancelling the spinner cancels the task with interruption, so onPostExecute
                	// will not run for it.
                	SendForm.this.cancel(true);
                }
            });
            pDialog.setProgress(0);
            pDialog.show();
        }

	}



	/**
	 * Sets the container width from the width field, then slides it in when animations are
	 * enabled.
	 */
	private void buildLayout(){
			
		View rl = act.findViewById(layoutId);
		if( GridFragment.config.smallestScreenWidthDp >= 600){
			// The right quarter is the user panel's (UserFragment), so the form leaves it free.
			rl.getLayoutParams().width = width - width / 4;
		} else {
			rl.getLayoutParams().width = width;
		}
		if(act.doAnimations){
			TranslateAnimation slide = new TranslateAnimation(fromX,toX,fromY,toY);
			slide.setDuration(AppInfo.animation_duration);
			// Fill-after keeps the container at its end position once the slide finishes.
			slide.setFillAfter(true);
			rl.startAnimation(slide);
			slide.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
						// Runs only when the slide plays, so with animations off onHiddenFragments
						// is not called from here.
						contentListener.onHiddenFragments(module,true);	
				}
			});
		}	
		
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	
	}
	
	/**
	 * Opens a chooser for an ACTION_SEND mail with a fixed recipient and an empty subject and
	 * body.
	 */
	public void goMail(View v){
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@forms.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		act.startActivity(Intent.createChooser(emailIntent, "Enviar Correo"));

	}
	
	/**
	 * NO SE USA
	 */
	private void goMaps(View v){
		// Builds a geo URI whose query is the tapped text; any exception, including no map app,
		// shows an alert.
		try {
			TextView tv = (TextView)v;
				Intent intent    = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("geo:0,0?q="+tv.getText().toString()));
				startActivity(intent);
			} catch (Exception e) {
				Dialog d = crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion));
				d.show();
				
			}

	}
	/**
	 * NO SE USA
	 */
    private void goTelephone(View v){
    	
    	// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
    	try {
    		TextView tv = (TextView)v;
    		Intent intent   = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:"+tv.getText().toString()));   
    		startActivity(intent);
    	} catch (Exception e) {
    		Dialog d = crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion));
			d.show();
		}
    	

	}
    /**
     * NO SE USA
     */
	private void goWeb(View v){
		// Only ActivityNotFoundException is caught, so the alert appears only when no app can open
		// the link.
		try {
			TextView tv = (TextView)v;
			Intent webIntent = new Intent(Intent.ACTION_VIEW);
			webIntent.setData(Uri.parse(tv.getText().toString()));
			startActivity(webIntent);
		} catch(ActivityNotFoundException e) {
			Dialog d = crearDialogoAlerta(act.getResources().getString(R.string.noExisteAplicacion));
			d.show();
	    }
		
	}
	
	
	
}
