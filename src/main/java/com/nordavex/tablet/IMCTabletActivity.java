/*
 * Hosts the tablet IMC screen: an IMCFragment plus either a lateral image fragment or, when that
 * fragment's mustShow returns false, a user fragment with title bar, all in one container. The
 * lateral fragment's type comes from the Intent "module" extra on first start and from the
 * State.IMC typeLateral key after recreation. In both cases the type is combined with the JSON
 * configuration loaded from assets. calcularIMC takes a View, the signature used by layout click
 * handlers, and forwards to the IMC fragment.
 */
package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.State;
import com.nordavex.fragments.IMCFragment;
import com.nordavex.fragments.LateralImageFragment;
import com.nordavex.fragments.UserFragment;
import com.nordavex.utils.Utils;

public class IMCTabletActivity extends MainTabletActivity {
	
	/**
	 * Static and only set when there is no saved state, so the height taken on first creation
	 * stays in place after recreation.
	 */
	public static int titleBarHeight;
	
	IMCFragment imcFragment;
	LateralImageFragment lateralFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_without_scroll);
        fm = getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
        
        if(savedInstanceState==null){ 
        	// si no tenemos estado guardado creamos los fragments desde el Intent
        	imcFragment = new IMCFragment();
        	lateralFragment = new LateralImageFragment();
            Intent i = getIntent();
            title = i.getStringExtra("title");
            String module = i.getStringExtra("module");
            // Taken from the layout params, so this is the height declared for the top bar rather
            // than a measured one.
            titleBarHeight = getWindow().findViewById(R.id.topbar).getLayoutParams().height;
            imcFragment.setContentListener(this);
        	String config = Utils.loadJSONFromAsset(this,AppInfo.configuration);
        	lateralFragment.setType(module,config);
        	// mustShow depends on the type just set, so setType has to run before this check.
        	if(lateralFragment.mustShow())
        		ft.add(R.id.dropdownLayout, lateralFragment, "imc_lateral");
        	else{
        		userFragment = new UserFragment();
        		userFragment.setWithTitleBar(true); // boton user con barra
            	ft.add(R.id.dropdownLayout, userFragment, "user");
        	}
        	// The IMC fragment is added after the lateral or user fragment in the same container.
        	ft.add(R.id.dropdownLayout, imcFragment, "imc");         
        } 
        else { 
        	// recuperamos los fragments y el estado guardado
        	title = savedInstanceState.getString("topBar_title");
        	imcFragment = (IMCFragment) getSupportFragmentManager().findFragmentByTag("imc");
        	lateralFragment = (LateralImageFragment) getSupportFragmentManager().findFragmentByTag("imc_lateral");
        	String config = Utils.loadJSONFromAsset(this,AppInfo.configuration);
			// Reapplies the type saved in onSaveInstanceState so mustShow picks the same branch as
			// on first creation.
			lateralFragment.setType(savedInstanceState.getString(State.IMC+"typeLateral"), config);
            imcFragment.setContentListener(this);
        	
            if(lateralFragment.mustShow())
        		ft.attach(lateralFragment);
        	else{
        		userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("user");
        		userFragment.setWithTitleBar(true); // boton user con barra
        		ft.attach(userFragment);
        	}
        	ft.attach(imcFragment);
        	ft.attach(lateralFragment);
        }
        
        ((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);

        ft.commit();
    }
	
	@Override
	public void onBackPressed() {
		if(state.equals("OK") && !blockBack){
			state = State.PROGRESS;
			// Back hides both fragments; state is left at PROGRESS here, so later presses do
			// nothing while this method is the only handler.
			imcFragment.hide(true);
			lateralFragment.hide(false);
		}
	}
	
	public void calcularIMC(View v) {
		imcFragment.calcularIMC();
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
		// guardamos el estado importante a recuperar en caso de cambio de vista (p.ej horizontal)
    	savedInstanceState.putString(State.IMC+"typeLateral", lateralFragment.getType());
    }

}
