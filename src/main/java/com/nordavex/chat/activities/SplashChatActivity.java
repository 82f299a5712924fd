/*
 * Signs the current app user in to the chat backend, then opens the dialogs list. onCreate reads
 * chat credentials from the private "user_info" preferences and configures the SDK. It shows a
 * progress dialog and derives a login and password from the stored user id, suffix and email. When
 * the network is up and ChatService.initIfNeed returns true, it logs in, or on an "Unauthorized"
 * error signs up first and retries. After login, updateUser tags the account "online", stores the
 * "chatonline" flag and starts DialogsActivity. Every failure branch dismisses the progress dialog
 * and shows a close dialog.
 */
package com.nordavex.chat.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.nordavex.HomeGridActivity;
import com.nordavex.R;
import com.nordavex.chat.core.ChatService;
import com.nordavex.chat.utils.SecurityUtils;
import com.nordavex.data.User;
import com.nordavex.tablet.HomeGridTabletActivity;
import com.nordavex.tablet.MainTabletActivity;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.List;

public class SplashChatActivity extends MainTabletActivity{
	ProgressDialog progressDialog;
	/**
	 * Read from the launching intent; it is forwarded to DialogsActivity and decides where back
	 * leads.
	 */
	boolean hasChat = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_chat);

		Intent intent = getIntent();
		if(intent!=null){
			// A missing extra leaves it false, which makes back simply finish.
			hasChat = intent.getBooleanExtra("hasChat", false);
		}
		
		SharedPreferences prefs = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		final String applicationId = prefs.getString("qbchat_app_id", "");
		String authKey = prefs.getString("qbchat_auth_key", "");
		String authSecret = prefs.getString("qbchat_auth_secret", "");
		String suffix = prefs.getString("qbchat_login_suffix", "");
		// Runs before any login or signup below, so those calls use the stored application
		// credentials.
		QBSettings.getInstance().fastConfigInit(applicationId, authKey, authSecret);
		Log.i("new", applicationId);
		// The layout's spinner stays hidden; progress is shown through the modal dialog instead.
		findViewById(R.id.spinningCircleChat).setVisibility(View.GONE);
		
		pDialog = new ProgressDialog(act);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(act.getString(R.string.procesando));
		// Cancelable lets the user dismiss the wait while the requests are still running.
		pDialog.setCancelable(true);
		pDialog.show();
		
		final QBUser user = new QBUser();

		// Example: user id 42 with suffix "abc" gives login "42.abc". The password is the MD5 of
		// "42" followed by the stored email, so each sign-in derives the same pair.
		user.setLogin(String.valueOf(User.getUser_id(this)) + "." + suffix);
		user.setPassword(SecurityUtils.md5(String.valueOf(User.getUser_id(this)) + User.getQBEmail(this)));
		
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// Without a connected active network, nothing is attempted and the no-network dialog is
		// shown.
		if (networkInfo != null && networkInfo.isConnected()) {
			
		// When initIfNeed returns false, the login chain is skipped and the else branch opens the
		// dialogs screen directly.
		if (ChatService.initIfNeed(this)) {
				// Try to log in; an unknown user is signed up first and then logged in
				ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
						@Override
						public void onSuccess() {
							// Posted to the UI thread because updateUser's callbacks dismiss the
							// dialog and start an activity.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.i("new", "loginOK");
									updateUser(user);
								}
							});
						}
						
						
						@Override
						public void onError(List errors) {
							Log.i("new", "!!!"+errors.toString());
							// Only the first error string is inspected. The new account also gets
							// a full name built from the stored name and surname.
							if(((String)errors.get(0)).equals("Unauthorized")){
								user.setFullName(User.getName(SplashChatActivity.this)+" "+User.getSurname(SplashChatActivity.this));
								user.setPassword(SecurityUtils.md5(String.valueOf(User.getUser_id(SplashChatActivity.this)) + User.getQBEmail(SplashChatActivity.this)));
								ChatService.getInstance().signUp(user, new QBEntityCallbackImpl() {
				                	@Override
				                	public void onSuccess() {
				                        // The password is set again before each login, using the
				                        // same derivation as at the start.
				                        user.setPassword(SecurityUtils.md5(String.valueOf(User.getUser_id(SplashChatActivity.this)) + User.getQBEmail(SplashChatActivity.this)));
				                    	ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
				                    		@Override
				                    		public void onSuccess() {
				                    			runOnUiThread(new Runnable() {
				                    				@Override
				                    				public void run() {
				                    					updateUser(user);
				                    				}
				                    			});
				                    		}
				                    		@Override
				                    		public void onError(List errors) {
				                    			Log.i("new", "!!!!!"+errors.toString());
				                    			runOnUiThread(new Runnable() {
				                    				public void run() {
				                        				pDialog.dismiss();
				                        		        crearDialogoClose(getResources().getString(R.string.errorChat)).show();
				                    				}
				                    			});
				                    		}
										});
									}
				
				                    @Override
				                    public void onError(List errors) {
				                        Log.i("new", "!!!!"+errors.toString());
				                        // A "Password can't be blank" signup error still falls
				                        // through to a login attempt; any other signup error ends
				                        // in the error dialog.
				                        if(((String)errors.get(0)).equals("Password can't be blank")){
				                        	user.setPassword(SecurityUtils.md5(String.valueOf(User.getUser_id(SplashChatActivity.this)) + User.getQBEmail(SplashChatActivity.this)));
				                    		ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
				                        		@Override
				                        		public void onSuccess() {
				                        			runOnUiThread(new Runnable() {
				                        				@Override
				                        				public void run() {
				                        					updateUser(user);
				                        				}
				                        			});
				                        		}
				                        		@Override
				                        		public void onError(List errors) {
				                        			Log.i("new", "!!!!!"+errors.toString());
				                        			runOnUiThread(new Runnable() {
				                        				public void run() {
				                            				pDialog.dismiss();
				                            		        crearDialogoClose(getResources().getString(R.string.errorChat)).show();
				                        				}
				                        			});
				                        		}
				    						});
				                        }else{
				                			runOnUiThread(new Runnable() {
				                				public void run() {
				                    				pDialog.dismiss();
				                    		        crearDialogoClose(getResources().getString(R.string.errorChat)).show();
				                				}
				                			});                        	
				                        }
				                    }
				                });
							}else{
								// Login errors other than "Unauthorized" end the flow here with
								// the chat error dialog.
								Log.i("new", "!!!!!"+errors.toString());
								runOnUiThread(new Runnable() {
									public void run() {
		                				pDialog.dismiss();
		                		        crearDialogoClose(getResources().getString(R.string.errorChat)).show();
									}
								});
							}
						}
					});			
			} else {
				// This branch sets the same "chatonline" flag as updateUser's success path, but
				// without tagging the account.
				Log.i("new", "goCHat");
				pDialog.dismiss();
				
				    SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
	                SharedPreferences.Editor prefsEditor = settings.edit();
	                prefsEditor.putBoolean("chatonline", true);
	                // commit writes the flag before the next screen is started.
	                prefsEditor.commit();
				
				intent = new Intent(this, DialogsActivity.class);
				intent.putExtra("hasChat", hasChat);
				startActivity(intent);
				// Finishing keeps this splash out of the back stack of the dialogs list.
				finish();
				
			}
			
		} else {
			pDialog.dismiss();
	        crearDialogoClose(getResources().getString(R.string.noNetwork)).show();
		}
	}

    /**
     * Sends a user object carrying only the id and a single "online" tag, so login and password
     * are not resent. On success it stores "chatonline" and moves to DialogsActivity; on error it
     * shows the chat error dialog.
     */
    private void updateUser(QBUser user) {

        StringifyArrayList<String> arrayTags = new StringifyArrayList<String>();
        arrayTags.add("online");

        final QBUser userUpdate = new QBUser();
        // Takes the id from the user object that just passed login.
        userUpdate.setId(user.getId());
        userUpdate.setTags(arrayTags);

        QBUsers.updateUser(userUpdate, new QBEntityCallbackImpl<QBUser>() {

            @Override
            public void onSuccess(QBUser user, Bundle args) {
    			runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				Log.i("new", "updateUser");
        				pDialog.dismiss();
        				
        				SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
    	                SharedPreferences.Editor prefsEditor = settings.edit();
    	                prefsEditor.putBoolean("chatonline", true);
    	                prefsEditor.commit();
        				
        				Intent intent = new Intent(SplashChatActivity.this, DialogsActivity.class);
        				intent.putExtra("hasChat", hasChat);
        				startActivity(intent);
        				finish();
        			}
        		});
            }

            @Override
            public void onError(List<String> errors) {
    			runOnUiThread(new Runnable() {
        			public void run() {
        				pDialog.dismiss();
        				findViewById(R.id.spinningCircleChat).setVisibility(View.GONE);
        				crearDialogoClose(getResources().getString(R.string.errorChat)).show();
        			}
        		});
            }
        });


    }

    @Override
    public void onBackPressed() {
    	// Without hasChat, back just closes this screen; with it, back opens the home grid chosen
    	// by screen size.
    	if(!hasChat){
    		finish();
    	}else{
	    	Configuration config = getResources().getConfiguration();
			// Example: a smallest width of 800dp opens the tablet grid, while 360dp opens the
			// phone grid.
			if (config.smallestScreenWidthDp >= 600) {
				Intent intent = new Intent(this, HomeGridTabletActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				// The no-animation flag plus the zero transition make the switch instant in both
				// branches.
				overridePendingTransition(0, 0);
				finish();
			} else {
				Intent intent = new Intent(this, HomeGridActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
    	}
       
    }
   }
