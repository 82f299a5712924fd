/*
 * Shows the chooser between starting an individual chat and a group chat. onCreate titles the top
 * bar with the create-chat string and gives both buttons the navbar background colour with white
 * text. Each click handler opens its creation screen and then finishes this one.
 */
package com.nordavex.chat.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;

public class SelectTypeActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_type);
		title = getResources().getString(R.string.createChat);
		TextView titleTopbar = (TextView)getWindow().findViewById(R.id.title_topbar);
		titleTopbar.setText(title);

		((Button)findViewById(R.id.individual)).setBackgroundColor(AppInfo.navbar_bgcolor);
		((Button)findViewById(R.id.individual)).setTextColor(Color.WHITE);

		((Button)findViewById(R.id.group)).setBackgroundColor(AppInfo.navbar_bgcolor);
		((Button)findViewById(R.id.group)).setTextColor(Color.WHITE);
	}
	
    @Override
    public void onBackPressed() {
        finish();
    }

    public void Individual(View view) {
        Intent intent = new Intent(this, NewDialogActivity.class);
        startActivity(intent);
    	// Finishing removes the chooser from the back stack, so pressing back on the new screen
    	// skips it.
    	finish();
    }

    public void Group(View view) {
        Intent intent = new Intent(this, NewGroupActivity.class);
        startActivity(intent);
    	finish();
    }
}
