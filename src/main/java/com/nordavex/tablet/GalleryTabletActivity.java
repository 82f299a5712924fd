/*
 * Hosts a tablet gallery screen with two fragments stacked in one container: a gallery fragment
 * and a comments fragment that starts detached. On first start onCreate builds both from the
 * Intent extras (title, result, category, album). After recreation it finds them again by their
 * "gallery" and "comments" tags and reapplies the result, category and album that
 * onSaveInstanceState stored under State.GALLERY-prefixed keys. onBackPressed uses galleryState
 * together with the inherited state and blockBack flags to either close the comments and return to
 * the gallery or let the gallery fragment hide itself.
 */
package com.nordavex.tablet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.CommentsFragment;
import com.nordavex.fragments.GalleryFragment;
import com.nordavex.utils.IMMResult;

public class GalleryTabletActivity extends MainTabletActivity {
	
	GalleryFragment galleryFragment;
	
	/**
	 * Only the values "gallery" and "comments" are compared against; onCreate always resets it to
	 * "gallery", so it is not carried across recreation.
	 */
	public String galleryState; // "gallery" o "comments"
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_without_scroll);
        fm = getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	galleryState = "gallery";
        
        if(savedInstanceState==null){ 
        	// si no tenemos estado guardado creamos los fragments desde el Intent
        	galleryFragment = new GalleryFragment();
        	commentsFragment = new CommentsFragment();
        	Intent i = getIntent();
        	title = i.getStringExtra("title");
        	String galleryResult = i.getStringExtra("result");
        	int category = i.getIntExtra("category", 0);
        	String album = i.getStringExtra("album");
            galleryFragment.setContentListener(this);
            commentsFragment.setContentListener(this);
        	galleryFragment.setResult(galleryResult);
        	galleryFragment.setData(category, album);
        	// Both fragments are added under fixed tags so the restore branch can find them, and
        	// the comments one is detached in the same transaction so only the gallery shows at
        	// start.
        	ft.add(R.id.dropdownLayout, galleryFragment, "gallery");
        	ft.add(R.id.dropdownLayout, commentsFragment, "comments");
        	ft.detach(commentsFragment);
        } 
        else { 
        	// recuperamos los fragments y el estado guardado
        	title = savedInstanceState.getString("topBar_title");
        	galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag("gallery");
        	commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag("comments");
            galleryFragment.setContentListener(this);
            commentsFragment.setContentListener(this);
            
        	// If the saved bundle has no result key, the value the restored fragment already
        	// returns from getResult is kept.
        	galleryFragment.setResult(savedInstanceState.getString(State.GALLERY+"result", galleryFragment.getResult()));
        	galleryFragment.setData(savedInstanceState.getInt(State.GALLERY+"category"), savedInstanceState.getString(State.GALLERY+"album"));
        	ft.attach(galleryFragment);
        	ft.detach(commentsFragment);
        }
        
        ((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);

        ft.commit();
        // The detach must be done before the restored comments fragment is set up, which it can't
        // be without its data.
        fm.executePendingTransactions();
    }
	
	@Override
	public void onBackPressed() {
		// Back is ignored unless the inherited state is "OK" and blockBack is off; state is
		// switched to State.PROGRESS first so repeated presses are ignored while a hide runs.
		if(state.equals("OK") && !blockBack){
			state = State.PROGRESS;
			if(galleryState.equals("comments")){
				// The soft keyboard is dismissed only when some view holds focus, before the
				// comments fragment is hidden.
				View view = this.getCurrentFocus();
			    if (view != null) {
			    	IMMResult immr = new IMMResult();
			        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(view.getWindowToken(), 0, immr);
			    }
				commentsFragment.hide(false);
				FragmentTransaction ft = fm.beginTransaction();
				ft.detach(commentsFragment);
				ft.commit();
				galleryState = "gallery";
				// Closing the comments completes inside this method, so state goes straight back
				// to "OK"; in the gallery branch it stays PROGRESS after hide(true).
				state = "OK";
			}
			else{
				galleryFragment.hide(true);
			}
		}
	}

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		// The three values written below are read back under the same keys by the restore branch
		// of onCreate.
		super.onSaveInstanceState(savedInstanceState);
		// guardamos el estado importante a recuperar en caso de cambio de vista (p.ej horizontal)
		savedInstanceState.putString(State.GALLERY+"result", galleryFragment.getResult());
		savedInstanceState.putInt(State.GALLERY+"category", galleryFragment.getCategory());
		savedInstanceState.putString(State.GALLERY+"album", galleryFragment.getAlbum());
	}

}
