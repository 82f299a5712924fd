/*
 * Shows the notifications list, either from the menu or, when the intent's "notification" extra is
 * true, as the first screen reached from a notification. In the notification case the title comes
 * from resources, animations are turned off and back opens the home grid and finishes this screen
 * instead of returning. The flag is saved so the same back behaviour holds after recreation.
 */
package com.nordavex.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.State;
import com.nordavex.fragments.NotificationsFragment;

public class NotificacionesTabletActivity extends MainTabletActivity {

    NotificationsFragment notificationsFragment;

    boolean hasNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the layout set by the base class with one that has no scroll container.
        setContentView(R.layout.activity_main_without_scroll);
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (savedInstanceState == null) {

            notificationsFragment = new NotificationsFragment();
            notificationsFragment.setContentListener(this);

            Intent i = getIntent();

            title = i.getStringExtra("title");
            hasNotification = i.getBooleanExtra("notification", false);

            if(!hasNotification) {
                title = i.getStringExtra("title");
            }
            else {
                // Opened from a notification, there is no menu title in the intent, so the fixed
                // resource title is used.
                title = act.getResources().getString(R.string.Notificaciones);
                doAnimations = false;

            }

            ft.add(R.id.dropdownLayout, notificationsFragment, "notifications");

        } else {
            title = savedInstanceState.getString("topBar_title");
            hasNotification = savedInstanceState.getBoolean(State.NOTIFICACIONES + "hasNotification",false);
            notificationsFragment = (NotificationsFragment) fm.findFragmentByTag("notifications");
            notificationsFragment.setContentListener(this);
            ft.attach(notificationsFragment);
        }

        ((TextView) getWindow().findViewById(R.id.title_topbar)).setText(title);

        ft.commit();

    }


    @Override
    public void onBackPressed() {

        if(!blockBack) {
            if (!hasNotification) {
                if (state.equals("OK")) {
                    state = State.PROGRESS;
                    notificationsFragment.hide(true);
                    super.onBackPressed();
                }
            } else {
                // No menu sits underneath when opened from a notification, so back opens the home
                // grid directly and finishes this screen, without checking the state.
                Intent i = new Intent(this, HomeGridTabletActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(State.NOTIFICACIONES + "hasNotification", hasNotification);
    }

}
