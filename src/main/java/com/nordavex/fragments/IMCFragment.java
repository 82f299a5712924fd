/*
 * Computes a body mass index from a height in centimetres and a weight in kilograms typed into two
 * fields, shows the rounded value and highlights the matching row of a classification table.
 * onActivityCreated picks slide offsets by screen size and tints the title, header, button and
 * field outlines with the navbar colour. It then calls buildLayout, which sizes the panel, slides
 * it in and reports to contentListener when the slide ends. calcularIMC recomputes on each call,
 * and actualRow is the only state it keeps between calls, so it can clear the last highlighted row
 * first.
 */
package com.nordavex.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;

import java.text.DecimalFormat;

@SuppressLint("NewApi")
public class IMCFragment extends ParentFragment {
	
	EditText editAltura;
	EditText editPeso;
	TextView output;
	/**
	 * Row highlighted by the last valid calculation, or null before the first one.
	 */
	TableRow actualRow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.imc_fragment, container, false);
		return v; 
	}
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		
		module = State.FORMULARIO;
		layoutId = R.id.scrollViewIMC;
		
		// Screens at least 600 dp wide get a panel three quarters of the screen wide that slides
		// in from the left. For example, width 1200 gives fromX -900. Narrower screens use a
		// full-width panel that slides in from the right edge.
		if (GridFragment.config.smallestScreenWidthDp >= 600){
			fromX = width*-3/4;
			toX = 0;
			toY = 0;
			fromY = 0;
		}else{
			fromX = width;
			toX = 0;
			toY = 0;
			fromY = 0;
		}
		
		editAltura = (EditText) act.findViewById(R.id.imc_altura_input);
		editPeso = (EditText) act.findViewById(R.id.imc_peso_input);
		output = (TextView) act.findViewById(R.id.imc_result_output);
		
		TextView ICMTitle = (TextView) act.findViewById(R.id.icmTitle);
		TableRow headerTable = (TableRow) act.findViewById(R.id.rowHeader);
		Button buttonICM = (Button) act.findViewById(R.id.imcButton);
		
		ICMTitle.setTextColor(AppInfo.navbar_bgcolor);
		headerTable.setBackgroundColor(AppInfo.navbar_bgcolor);
		buttonICM.setBackgroundColor(AppInfo.navbar_bgcolor);	
		editAltura.setBackgroundResource(R.drawable.stroke_formfield);
		// The cast only holds while stroke_formfield inflates to a GradientDrawable. The same
		// pattern gives each of the three fields a 2 px outline in the navbar colour.
		GradientDrawable gradient = (GradientDrawable) editAltura.getBackground();
		gradient.setStroke(2,AppInfo.navbar_bgcolor); 
		
		editPeso.setBackgroundResource(R.drawable.stroke_formfield);
		GradientDrawable gradientPeso = (GradientDrawable) editPeso.getBackground();
		gradientPeso.setStroke(2,AppInfo.navbar_bgcolor); 
		
		output.setBackgroundResource(R.drawable.stroke_formfield);
		GradientDrawable gradientOutput = (GradientDrawable) output.getBackground();
		gradientOutput.setStroke(2,AppInfo.navbar_bgcolor); 
				
		buildLayout();
		
	}	
	
	
	public void calcularIMC(){
		// Clears the previous highlight before any parsing, so an invalid input leaves no row
		// marked, and a valid one leaves exactly one.
		if(actualRow != null){
			actualRow.setBackgroundColor(Color.TRANSPARENT);
			actualRow.getBackground().setAlpha(100);
		}
		String stringAltura = editAltura.getText().toString(); //cm
	    String stringPeso = editPeso.getText().toString(); //kg
	    if (!stringAltura.equals("") && !stringPeso.equals("")) {
	            try {
	                // Converts centimetres to metres, so the result is kg/m².
	                float altura = Float.parseFloat(stringAltura) / 100;
	                float peso = Float.parseFloat(stringPeso);
	                float imc = peso / (altura * altura); 
	                // Rounds to at most two decimals with US symbols, so the text uses a '.'
	                // separator. Float.parseFloat accepts that, but would reject a comma. For
	                // example, 175 cm and 70 kg give 70 / 3.0625 = 22.857…, which becomes "22.86".
	                DecimalFormat df=new DecimalFormat("#.##", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
	                imc=Float.parseFloat(df.format(imc)); 
	                output.setText(Float.toString(imc));       
	                // The bands are checked in rising order with strict '<', so a boundary value
	                // falls into the higher band. For example, exactly 18.5 selects row4, and
	                // 22.86 also selects row4.
	                if(imc < 16.0){
	                	actualRow = (TableRow) act.findViewById(R.id.row1);
	                } else if(imc < 17.0){
	                	actualRow = (TableRow) act.findViewById(R.id.row2);
	                } else if(imc < 18.5){
	                	actualRow = (TableRow) act.findViewById(R.id.row3);
	                } else if(imc < 25.0){
	                	actualRow = (TableRow) act.findViewById(R.id.row4);
	                } else if(imc < 30.0){
	                	actualRow = (TableRow) act.findViewById(R.id.row5);
	                } else if(imc < 35.0){
	                	actualRow = (TableRow) act.findViewById(R.id.row6);
	                } else if(imc < 40.0){
	                	actualRow = (TableRow) act.findViewById(R.id.row7);
	                } else {
	                	actualRow = (TableRow) act.findViewById(R.id.row8);
	                }
	                
	                // The new row gets a translucent navbar tint (alpha 40), while a cleared row
	                // is reset to alpha 100 on a transparent colour.
	                actualRow.setBackgroundColor(AppInfo.navbar_bgcolor);
	                actualRow.getBackground().setAlpha(40);
	            } catch (NumberFormatException nfe) {
	            	   output.setText("");
		        	   Dialog d = crearDialogoAlerta(act.getString(R.string.imcVacio));
		               d.show();
	            }
	    } else {
	       Dialog d = crearDialogoAlerta(act.getString(R.string.imcVacio));
           d.show();
    	   output.setText("");
	    }
	}
	
	private void buildLayout(){
		View rl = act.findViewById(layoutId);
		if (GridFragment.config.smallestScreenWidthDp >= 600){
			// The panel width matches the offsets chosen in onActivityCreated, so the slide ends
			// with the panel fully on screen.
			rl.getLayoutParams().width = width*3/4;
		}else{
			rl.getLayoutParams().width = width;
		}
		
		if (act.doAnimations) {
			TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
			slide.setDuration(AppInfo.animation_duration);
			slide.setFillAfter(true);
			rl.startAnimation(slide);
			slide.setAnimationListener(new Animation.AnimationListener(){
	
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Reports the module to contentListener only after the slide finishes. With
					// animations off, this call is never made.
					contentListener.onHiddenFragments(module, true);
				}
	
			});
		}
	}	
	
}
