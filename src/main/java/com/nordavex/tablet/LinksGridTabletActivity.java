/*
 * Hosts a tablet screen with a links grid fragment and a user fragment with title bar. On first
 * start the grid gets its section and navigation controls from the Intent, plus a banner name
 * built from the module and section extras. After recreation it gets back the section, banner and
 * navcontrols saved by onSaveInstanceState under State.LINKS keys. It also shows an info dialog
 * when a started activity returns one specific request and result code pair.
 */
package com.nordavex.tablet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.LinksGridFragment;
import com.nordavex.fragments.UserFragment;
import com.nordavex.listeners.ActivityMethods;

public class LinksGridTabletActivity extends MainTabletActivity implements ActivityMethods {
	
	LinksGridFragment linksGridFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
        
        if(savedInstanceState==null){ 
        	// si no tenemos estado guardado creamos los fragments desde el Intent
            Intent i = getIntent();
            title = i.getStringExtra("title");
            // Section defaults to 0 when the extra is absent.
            int section = i.getIntExtra("section", 0);
            String module = i.getStringExtra("module");
        	linksGridFragment = new LinksGridFragment();
        	userFragment = new UserFragment();
        	linksGridFragment.setContentListener(this);
        	userFragment.setWithTitleBar(true); // boton user con barra
        	String navcontrols = i.getStringExtra("navcontrols");
        	// Example: module "news" and section 3 give "banner_news_3"; a missing module extra
        	// gives "banner_null_3", since Java string concatenation turns null into "null".
        	linksGridFragment.setBanner("banner_"+module+"_"+section); 
        	linksGridFragment.setSection(section);
        	linksGridFragment.setNavControls(navcontrols);
        	ft.add(R.id.dropdownLayout, linksGridFragment, "linksGrid");
        	ft.add(R.id.dropdownLayout, userFragment, "user");
        } 
        else { 
        	// recuperamos los fragments y el estado guardado
        	title = savedInstanceState.getString("topBar_title");
        	linksGridFragment = (LinksGridFragment) getSupportFragmentManager().findFragmentByTag("linksGrid");
        	userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("user");
            linksGridFragment.setContentListener(this);
            // The title bar flag is not stored in the bundle, so it has to be set again on every
            // creation.
            userFragment.setWithTitleBar(true); // boton user con barra
        	
            linksGridFragment.setSection(savedInstanceState.getInt(State.LINKS+"section"));
            linksGridFragment.setBanner(savedInstanceState.getString(State.LINKS+"banner"));
            linksGridFragment.setNavControls(savedInstanceState.getString(State.LINKS+"navcontrols"));
        	ft.attach(linksGridFragment);
        	ft.attach(userFragment);
        	
        }
        
        ((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
        
        ft.commit();
    }
	
	@Override
	public void onBackPressed() {
		if(state.equals("OK") && !blockBack){
			state = State.PROGRESS;
			linksGridFragment.hide(true);
			// Unlike the gallery and IMC screens, the superclass back handling also runs after the
			// grid fragment starts hiding.
			super.onBackPressed();
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
		// guardamos el estado importante a recuperar en caso de cambio de vista (p.ej horizontal)
    	savedInstanceState.putInt(State.LINKS+"section", linksGridFragment.getSection());
    	// The banner is saved through getBannerDrawable and handed back to setBanner by the
    	// restore branch of onCreate.
    	savedInstanceState.putString(State.LINKS+"banner", linksGridFragment.getBannerDrawable());
    	savedInstanceState.putString(State.LINKS+"navcontrols", linksGridFragment.getNavControls());
    }
	
	// muestra un aviso cuando no hay enlaces
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dialog is shown only when the request code is 1234 and the result code is 9999; its
		// text comes from the noHayEnlaces string resource.
		if (resultCode == 9999 && requestCode == 1234) {
			Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayEnlaces));
			d.show();
		}
	}

}
