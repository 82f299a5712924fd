/*
 * Shows the general news grid with a user panel in the same container. On first creation the
 * grid's banner key is built from the module and section extras; after recreation both fragments
 * are found by tag and the banner is restored from the saved state. A child that returns 9999
 * under request code 1234 produces a no-news dialog.
 */
package com.nordavex.tablet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.NoticiasGridFragment;
import com.nordavex.fragments.UserFragment;
import com.nordavex.listeners.ActivityMethods;

public class NoticiasGridTabletActivity extends MainTabletActivity implements ActivityMethods {

    NoticiasGridFragment noticiasGridFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (savedInstanceState == null) {

            Intent i = getIntent();
            title = i.getStringExtra("title");
            noticiasGridFragment = new NoticiasGridFragment();
            userFragment = new UserFragment();
            userFragment.setWithTitleBar(true);
            noticiasGridFragment.setContentListener(this);
            int section = i.getIntExtra("section", 0);
            String module = i.getStringExtra("module");
            // The banner name joins module and section, e.g. module "news" and section 3 give
            // "banner_news_3".
            noticiasGridFragment.setBanner("banner_" + module + "_" + section);

            ft.add(R.id.dropdownLayout, noticiasGridFragment, "noticiasGrid");
            // Both fragments share the dropdown layout; the user fragment is added second, after
            // the grid.
            ft.add(R.id.dropdownLayout, userFragment, "user");

        } else {

            title = savedInstanceState.getString("topBar_title");
            noticiasGridFragment = (NoticiasGridFragment) getSupportFragmentManager().findFragmentByTag("noticiasGrid");
            userFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("user");
            userFragment.setWithTitleBar(true);
            noticiasGridFragment.setContentListener(this);
            noticiasGridFragment.setBanner(savedInstanceState.getString(State.NEWS +"banner"));
            ft.attach(noticiasGridFragment);
            ft.attach(userFragment);
        }

        ((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
        ft.commit();
    }


    @Override
    public void onBackPressed() {
        if(state.equals("OK") && !blockBack){
            state=State.PROGRESS;
            noticiasGridFragment.hide(true);
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the grid's current banner so the recreated screen shows the same one.
        savedInstanceState.putString(State.NEWS +"banner", noticiasGridFragment.getBannerDrawable());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==9999) {
            if(requestCode==1234) {
                Dialog d = crearDialogoInfo(getResources().getString(R.string.noHayNoticias));
                d.show();
            }
        }
    }
}
