/*
 * Hosts the news detail fragment for one post. On first creation it builds the fragment from the
 * intent's post, original-link flag, number and limit; after recreation it finds the fragment by
 * its "newsDetail" tag and refills it from the values onSaveInstanceState stored under
 * State.NEW_DETAIL-prefixed keys. Back navigation is accepted only while the state is "OK" and
 * back is not blocked.
 */
package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.Post;
import com.nordavex.data.State;
import com.nordavex.fragments.NewsDetailFragment;

public class NewDetailTabletActivity extends MainTabletActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        origin = "";
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A null bundle means a fresh start, so the fragment is created; otherwise the fragment
        // manager still holds it and it is only reattached.
        if (savedInstanceState == null) {

            Intent i = getIntent();
            newsDetailFragment = new NewsDetailFragment();
            newsDetailFragment.setContentListener(this);
            // Missing extras default to false and 0.
            newsDetailFragment.setPost((Post) i.getSerializableExtra("post"), i.getBooleanExtra("show_original", false), i.getIntExtra("number", 0), i.getIntExtra("limit", 0) );
            title = i.getStringExtra("title");

            ft.add(R.id.dropdownLayout, newsDetailFragment, "newsDetail");

        } else {

            title = savedInstanceState.getString("topBar_title");
            newsDetailFragment = (NewsDetailFragment) fm.findFragmentByTag("newsDetail");
            newsDetailFragment.setContentListener(this);
            newsDetailFragment.setPost((Post) savedInstanceState.getSerializable(State.NEW_DETAIL + "post"),
                    savedInstanceState.getBoolean(State.NEW_DETAIL + "original"),
                    savedInstanceState.getInt(State.NEW_DETAIL + "number"),
                    savedInstanceState.getInt(State.NEW_DETAIL + "limit")
            );
            ft.attach(newsDetailFragment);
        }

        ((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        if(state.equals("OK") && !blockBack){
            state=State.PROGRESS;
            // The fragment runs its own hide step before the base class handles the back press.
            newsDetailFragment.hide2();
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(State.NEW_DETAIL + "post", newsDetailFragment.getPost());
        savedInstanceState.putBoolean(State.NEW_DETAIL + "original", newsDetailFragment.isShow_original());
        savedInstanceState.putInt(State.NEW_DETAIL + "number", newsDetailFragment.getNumber());
        savedInstanceState.putInt(State.NEW_DETAIL + "limit", newsDetailFragment.getLimit());
    }
}
