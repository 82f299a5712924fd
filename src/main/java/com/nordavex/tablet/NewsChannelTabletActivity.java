/*
 * Shows the post list of one news channel. The channel id and its extended and original flags come
 * from the intent on first creation, or from the State.CHANNEL-prefixed values saved in
 * onSaveInstanceState after recreation, together with the current page. Back navigation only
 * proceeds while the state is "OK" and back is not blocked, and it hides the fragment before
 * leaving.
 */
package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.NewsFragment;

public class NewsChannelTabletActivity extends MainTabletActivity {

    NewsFragment newsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        adModule="channels";
        super.onCreate(savedInstanceState);
        origin = "";
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (savedInstanceState == null) {

            Intent i = getIntent();
            // Missing extras default to 0.
            int identifier = i.getIntExtra("identifier",0);
            int extended = i.getIntExtra("extended",0);
            int original = i.getIntExtra("original",0);

            newsFragment = new NewsFragment();
            newsFragment.setContentListener(this);
            newsFragment.setChannel_id(identifier, extended, original);
            title = i.getStringExtra("title");

            ft.add(R.id.dropdownLayout, newsFragment, "newsChannel");

        } else {

            title = savedInstanceState.getString("topBar_title");
            newsFragment = (NewsFragment) fm.findFragmentByTag("newsChannel");
            newsFragment.setContentListener(this);
            newsFragment.setChannel_id(savedInstanceState.getInt(State.CHANNEL + "identifier"), savedInstanceState.getInt(State.CHANNEL + "extended"), savedInstanceState.getInt(State.CHANNEL + "original"));
            // Restores the page the list had reached, so a rotated screen does not start over from
            // the beginning.
            newsFragment.setPage(savedInstanceState.getInt(State.CHANNEL+"page"));
            ft.attach(newsFragment);
        }

        ((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        if(state.equals("OK") && !blockBack){
            state=State.PROGRESS;
            newsFragment.hide(true);
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(State.CHANNEL + "identifier", newsFragment.getChannel_id());
        savedInstanceState.putInt(State.CHANNEL + "original",newsFragment.getOriginal());
        savedInstanceState.putInt(State.CHANNEL+"extended",newsFragment.getExtended());
        savedInstanceState.putInt(State.CHANNEL+"page",newsFragment.getPage());
    }
}
