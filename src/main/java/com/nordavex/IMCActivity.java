/*
 * Hosts IMCFragment under the "imc" tag, adding it on a fresh start and re-attaching it after
 * recreation. The top bar title comes from the intent extra or from the saved "topBar_title"
 * value. Back starts the fragment's hide only when state is "OK" and no interstitial blocks it. A
 * button click is forwarded to the fragment's calculation.
 */
package com.nordavex;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.IMCFragment;

public class IMCActivity extends MainMobileActivity {
	
	IMCFragment imcFragment;
	/**
	 * Static, and captured only on a fresh create from the topbar's layout height.
	 */
	public static int titleBarHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);				
		setContentView(R.layout.activity_main_without_scroll);		
		fm = getSupportFragmentManager();
			
		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null) {	
	    	imcFragment = new IMCFragment();
	    	
	    	title = getIntent().getStringExtra("title"); 
	    	
	    	titleBarHeight = getWindow().findViewById(R.id.topbar).getLayoutParams().height;
	    		    	
	    	imcFragment.setContentListener(this);
    	    	    	
	    	ft.add(R.id.dropdownLayout, imcFragment,"imc");    	
		} else {
			// Retrieve data from savedInstanceState
			title = savedInstanceState.getString("topBar_title");
            
			imcFragment = (IMCFragment) getSupportFragmentManager().findFragmentByTag("imc");
			imcFragment.setContentListener(this);
			
			ft.attach(imcFragment);
		}	
	    
	    TextView titleTextView = (TextView) getWindow().findViewById(R.id.title_topbar);
	 	titleTextView.setText(title);	 	
	 	
	 	ft.commit();
    }
	
	@Override
	public void onBackPressed() {
		
		// Setting state to PROGRESS makes further back presses do nothing until something sets it
		// back to "OK".
		if (state.equals("OK")) {
			if(!blockBack){
				state = State.PROGRESS;
				imcFragment.hide(true);
			}
        }		
	}	

	/**
	 * Takes a View so it can serve as a layout click handler; it just delegates to the fragment.
	 */
	public void calcularIMC(View v){
		imcFragment.calcularIMC();
	}		
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	
		          super.onSaveInstanceState(savedInstanceState);	
	}  
	
}
