/*
 * Shows a links grid for one section with a banner and navigation controls. When a screen it
 * launched reports that there are no links, it shows a dialog. The section, banner name and
 * navcontrols come from the intent on a fresh start. They are saved under State.LINKS keys so that
 * a restart can give them back to the fragment found by the tag "linksGrid".
 */
package com.nordavex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.data.State;
import com.nordavex.fragments.LinksGridFragment;
import com.nordavex.listeners.ActivityMethods;

public class LinksGridActivity extends MainMobileActivity implements ActivityMethods
{
	LinksGridFragment linksGridFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (savedInstanceState == null)
		{
			//Get extras
			Intent i = getIntent();

			title = i.getStringExtra("title");

			int section = i.getIntExtra("section", 0);
			String module = i.getStringExtra("module");
			String navcontrols = i.getStringExtra("navcontrols");
			linksGridFragment = new LinksGridFragment();					  
			linksGridFragment.setContentListener(this);
			// The banner name joins module and section, so module "news" and section 2 give
			// "banner_news_2"; a missing module extra yields "banner_null_2".
			linksGridFragment.setBanner("banner_"+module+"_"+section); //Los banner se nombran banner_module_section
			linksGridFragment.setSection(section);
			linksGridFragment.setNavControls(navcontrols);
			ft.add(R.id.dropdownLayout,linksGridFragment,"linksGrid");
		}
		else
		{
			title = savedInstanceState.getString("topBar_title");
			linksGridFragment = (LinksGridFragment)getSupportFragmentManager().findFragmentByTag("linksGrid");
			linksGridFragment.setContentListener(this);
			linksGridFragment.setSection(savedInstanceState.getInt(State.LINKS+"section"));
			// On restore the stored banner name is passed back as it is, not rebuilt, because
			// module itself is not saved.
			linksGridFragment.setBanner(savedInstanceState.getString(State.LINKS+"banner"));
			linksGridFragment.setNavControls(savedInstanceState.getString(State.LINKS+"navcontrols"));
			ft.attach(linksGridFragment);
		}
		((TextView)this.getWindow().findViewById(R.id.title_topbar)).setText(title);
		ft.commit();
	}

	@Override
	public void onBackPressed()
	{
		if (state.equals("OK") && !blockBack)
		{
			//Destruir pantalla
			state = State.PROGRESS;
			linksGridFragment.hide(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Save the values needed to restore the fragment
		savedInstanceState.putInt(State.LINKS+"section", linksGridFragment.getSection());
		// getBannerDrawable supplies the string that the restore path later hands to setBanner.
		savedInstanceState.putString(State.LINKS+"banner", linksGridFragment.getBannerDrawable());
		savedInstanceState.putString(State.LINKS+"navcontrols", linksGridFragment.getNavControls());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 9999 on request 1234 is handled, showing an info dialog with the
		// no-links text; every other result is ignored.
		if (resultCode == 9999 && requestCode==1234) { // 9999 = No hay enlaces
			// Mostrar mensaje "No hay Enlaces"
			Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayEnlaces));
			d.show();
		}
	}
}
