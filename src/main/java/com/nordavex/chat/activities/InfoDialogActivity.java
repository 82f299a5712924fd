/*
 * Shows a group chat's details and members, and lets the user rename, leave or delete the group,
 * or act on one member. The dialog arrives as an intent extra. Members come from paged requests
 * over all users, which are filtered to the dialog's occupants and shown in a pull-to-refresh
 * list. Each pull asks for one more page. A row click stores the row's index in position_selected
 * before opening the context menu, and the menu handlers read that index. Back, leave and delete
 * all finish by handing the updated dialog to the caller as the activity result.
 */
package com.nordavex.chat.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordavex.R;
import com.nordavex.chat.adapters.UsersAdapter;
import com.nordavex.chat.core.ChatService;
import com.nordavex.data.AppInfo;
import com.nordavex.utils.IMMResult;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.request.QBRequestUpdateBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

public class InfoDialogActivity extends BaseActivity implements QBEntityCallback<ArrayList<QBUser>>{

    /**
     * Users fetched per request. The filter is applied after the page arrives, so one page may add
     * anywhere from zero to ten rows.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Matched in onActivityResult to recognise the answer from UpdateDialogActivity.
     */
    private static final int UPDATE_DIALOG_REQUEST_CODE = 1928;
    public static final String EXTRA_DIALOG = "dialog";
    /**
     * Last page requested. It starts at 0 because loadNextPage increments it before asking, so the
     * first request is for page 1.
     */
    private int currentPage = 0;
    private Button createChatButton;
    private ProgressBar progressBar;
    private PullToRefreshListView usersList;
    private UsersAdapter usersAdapter;
    private QBDialog dialog;
    /**
     * Members shown in the list, in the order they were accepted by onSuccess. position_selected
     * indexes into it.
     */
    private List<QBUser> users = new ArrayList<>();
	private List<QBUser> usersPrevious = new ArrayList<>();
	private EditText editLabel;
	private boolean hasPrevious = false;

	/**
	 * True when the current user's id equals the dialog's owner id. This switches the exit button
	 * label, the context menu and what doGroupAction removes.
	 */
	boolean isAdmin = false;
	/**
	 * The name the screen opened with. onBackPressed compares against it to decide whether a save
	 * request is needed.
	 */
	String originalName="";
    	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);

        usersList = (PullToRefreshListView) findViewById(R.id.usersListInfo);
        TextView titleLabel = (TextView) findViewById(R.id.titleGroupLabel);
        editLabel = (EditText) findViewById(R.id.titleGroupEdit);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        title = getResources().getString(R.string.infoGroup);
		TextView titleTopbar = (TextView) getWindow().findViewById(R.id.title_topbar);
        titleTopbar.setText(title);
        
        
        // The caller must supply the dialog under EXTRA_DIALOG, because the next lines read its
        // name straight away.
        dialog = (QBDialog) getIntent().getSerializableExtra(EXTRA_DIALOG);
                
        editLabel.setText(dialog.getName());
        originalName = dialog.getName();
        editLabel.setBackgroundResource(R.drawable.stroke_formfield);        
        // The cast depends on the stroke_formfield background set just above. Its border is then
        // redrawn 2 px wide in the navigation bar colour.
        GradientDrawable drawable = (GradientDrawable)editLabel.getBackground();
        drawable.setStroke(2, AppInfo.navbar_bgcolor); //COLOR

        isAdmin = ChatService.getInstance().getCurrentUser().getId().equals(dialog.getUserId());
        // init buttons
        createChatButton = (Button) findViewById(R.id.outButton);
        createChatButton.setBackgroundColor(AppInfo.navbar_bgcolor); //COLOR
        createChatButton.setTextColor(Color.WHITE); //COLOR

        // For the owner the button reads as removing the group, which matches doGroupAction
        // pulling every occupant.
        if(isAdmin){
        	createChatButton.setText(getString(R.string.removeGroup));
    		getWindow().findViewById(R.id.chatIcon).setVisibility(View.VISIBLE);
        	if(getWindow().findViewById(R.id.userButton)!=null){
        		getWindow().findViewById(R.id.userButton).setVisibility(View.GONE);        	
        	}
        }
        
        // enabling pagination in list
        usersList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
               loadNextPage();
				listViewIndex = usersList.getRefreshableView().getFirstVisiblePosition();
				View v = usersList.getRefreshableView().getChildAt(0); 
				listViewTop = (v == null) ? 0 : v.getTop(); 
            }
        });
        
		usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				
				if (networkInfo != null && networkInfo.isConnected()) {		            
			          // Positions are shifted down by one before indexing users. For example,
			          // clicking position 3 makes the menu act on users.get(2).
			          position_selected = position-1;
			          
			          act.openContextMenu(usersList);
				}else { //no network!
					crearDialogoAlerta(getResources().getString(R.string.noNetwork)).show();	            	
				}
	        }
		});
		// Needed so that openContextMenu builds its menu through onCreateContextMenu.
		registerForContextMenu(usersList);

        // loading dialog users
        if (isSessionActive()) {
            loadNextPage();
        }
    }
    
    
	/**
	 * Written by the item click and read by both menu actions, including the asynchronous removal
	 * callback.
	 */
	int position_selected;
	/**
	 * First visible row index and its pixel offset, captured on refresh and reapplied after each
	 * page arrives.
	 */
	private int listViewIndex;
	private int listViewTop;
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	/**
	 * Nothing happens when no view has focus. Otherwise the screen saves and closes only when the
	 * keyboard call does not report RESULT_HIDDEN, so a back press that just hides the keyboard
	 * stays on the screen.
	 */
	@Override
	public void onBackPressed() {
		//Ocultando el Teclado
		View view = this.getCurrentFocus();
	    if (view != null) {
	    	IMMResult immr = new IMMResult();
			InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	    	imm.hideSoftInputFromWindow(view.getWindowToken(),0,immr);
			if( immr.getResult() != InputMethodManager.RESULT_HIDDEN){
			    // The builder is left empty because the new name travels on the dialog object
			    // itself.
			    QBRequestUpdateBuilder requestBuilder = new QBRequestUpdateBuilder();

		        String name = editLabel.getText().toString();
				// An unchanged name returns the current dialog with RESULT_OK without any network
				// call.
				if(!originalName.equals(name)){
					// A blank name is refused with an alert and the screen stays open.
					if(!name.equals("")){
						ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
						if (networkInfo != null && networkInfo.isConnected()) {	
					        dialog.setName(editLabel.getText().toString());
							QBChatService.getInstance().getGroupChatManager().updateDialog(dialog, requestBuilder, new QBEntityCallbackImpl<QBDialog>() {
								@Override
								public void onSuccess(QBDialog updatedDialog, Bundle args) {
									Intent data = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable(EXTRA_DIALOG, updatedDialog);
									data.putExtras(bundle);

									// When this activity sits inside a parent activity, the result
									// is set on the parent so that it reaches the caller.
									if(getParent()==null)
										setResult(RESULT_OK, data);
									else
										getParent().setResult(RESULT_OK, data);
									
									finish();
									
									hasPrevious = false;
									
								}
								
								@Override
								public void onError(List<String> errors) {
									crearDialogoClose(getResources().getString(R.string.errorChat)).show();
								}
							});
						}else { //no network!
							crearDialogoAlerta(getResources().getString(R.string.noNetworkName)).show();	            	
						}
					}else{
						crearDialogoAlerta(getResources().getString(R.string.emptyName)).show();	            						
					}
				}else{

					    Intent data = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable(EXTRA_DIALOG, dialog);
						data.putExtras(bundle);

						if(getParent()==null)
							setResult(RESULT_OK, data);
						else
							getParent().setResult(RESULT_OK, data);
						
						finish();
						
						hasPrevious = false;
				}
			}
	    }
	}
	/**
	 * Builds one page request of PAGE_SIZE users. For example, page 3 asks for the third block of
	 * ten.
	 */
	public static QBPagedRequestBuilder getQBPagedRequestBuilder(int page) {
        QBPagedRequestBuilder pagedRequestBuilder = new QBPagedRequestBuilder();
        pagedRequestBuilder.setPage(page);
        pagedRequestBuilder.setPerPage(PAGE_SIZE);
        return pagedRequestBuilder;
    }

    @Override
    public void onSuccess(ArrayList<QBUser> newUsers, Bundle bundle) {

        for(int i=0;i<newUsers.size();i++){
        	Log.i("new",""+newUsers.get(i).getId()+"$");
        	if(!users.contains(newUsers.get(i)) &&  this.dialog.getOccupants().contains(newUsers.get(i).getId())
        			 && !newUsers.get(i).getId().equals(ChatService.getInstance().getCurrentUser().getId()))
        		users.add(newUsers.get(i));
        }

        usersAdapter = new UsersAdapter(users, this);
        usersAdapter.setCheckType(true);
        usersAdapter.setAdmin(dialog.getUserId());
        usersList.setAdapter(usersAdapter);
        usersList.onRefreshComplete();

		usersList.getRefreshableView().setSelectionFromTop( listViewIndex, listViewTop );

        // Hidden once any page has arrived, including one that adds no rows.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = act.getMenuInflater();
		if(isAdmin){
	        inflater.inflate(R.menu.menu_info_users_admin, menu);
		}else{
	        inflater.inflate(R.menu.menu_info_users, menu);
		}
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.goChatUser){
	    	
			List<QBUser> userToChat = new ArrayList<QBUser>();
			ArrayList<Integer> user_id_ToChat =  new ArrayList<>();
			QBUser uToChat = users.get(position_selected);

			// A private chat opens only for a member whose first tag is "online", so the member
			// must carry at least one tag. Otherwise an info dialog is shown instead.
			if(uToChat.getTags().get(0).equals("online")){
				userToChat.add(uToChat);
				user_id_ToChat.add(uToChat.getId());

				ChatService.getInstance().addDialogsUsers(userToChat);

				// The new private dialog is named after the member's login and lists only the
				// member's id as occupant.
				QBDialog dialogToCreate = new QBDialog();
				dialogToCreate.setName(uToChat.getLogin());
				dialogToCreate.setType(QBDialogType.PRIVATE);
				dialogToCreate.setOccupantsIds(user_id_ToChat);

				QBChatService.getInstance().getGroupChatManager().createDialog(dialogToCreate,
		                new QBEntityCallbackImpl<QBDialog>() {
		                    @Override
		                    public void onSuccess(QBDialog dialog, Bundle args) {
								startSingleChat(dialog);
		                    }

		                    @Override
		                    public void onError(List<String> errors) {
		                        crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
		                    }
		                }
		        );
			}else{
				crearDialogoInfo(getResources().getString(R.string.noEstaOnline)).show();
			}
        }else if(item.getItemId() == R.id.removeUser){
	        QBRequestUpdateBuilder requestBuilder = new QBRequestUpdateBuilder();
	        // Asks the server to remove this member's id from occupants_ids.
	        requestBuilder.pullAll("occupants_ids", users.get(position_selected).getId());
	        QBChatService.getInstance().getGroupChatManager().updateDialog(dialog, requestBuilder, new QBEntityCallbackImpl<QBDialog>() {
                 @Override
                 public void onSuccess(QBDialog updatedDialog, Bundle args) {
                	 // Keeps the server's copy of the dialog, then drops the row at
                	 // position_selected. This assumes no other row was clicked before the answer
                	 // arrived.
                	 InfoDialogActivity.this.dialog = updatedDialog;
                	 users.remove(position_selected);
        	 	     usersAdapter.notifyDataSetChanged();
                 }

                @Override
                public void onError(List<String> errors) {
                    crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
                }
            });
        }

        // Every item is reported as handled, including ones neither branch matches.
        return true;
    }
    
    /**
     * Called when a paged user request fails.
     */
    @Override
    public void onError(List<String> errors) {
        crearDialogoClose(getResources().getString(R.string.errorChat)).show();
    }
    
    /**
     * Without a connection nothing is sent and no alert is shown. On success only the local dialog
     * is replaced, and no result is set for the caller.
     */
    public void saveName(View v){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {	
	        dialog.setName(editLabel.getText().toString());
			QBChatService.getInstance().getGroupChatManager().updateDialog(dialog, null, new QBEntityCallbackImpl<QBDialog>() {
				@Override
				public void onSuccess(QBDialog updatedDialog, Bundle args) {
					InfoDialogActivity.this.dialog = updatedDialog;
				}
				
				@Override
				public void onError(List<String> errors) {
					crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
				}			
			});
		}
    }

    /**
     * Joins the adapter's selected logins with ", ". For example, ann and bo give "ann, bo".
     */
    private String usersListToChatName() {
        String chatName = "";
        for (QBUser user : usersAdapter.getSelected()) {
            String divider = chatName.equals("") ? "" : ", ";
            chatName += (divider + user.getLogin());
        }
        return chatName;
    }
    
    public void startSingleChat(QBDialog dialog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_DIALOG, dialog);
        ChatActivity.start(this, bundle);
    }

    private void startGroupChat(QBDialog dialog) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_DIALOG, dialog);
        ChatActivity.start(this, bundle); 
    }



    /**
     * Answers come back to this activity's onSuccess and onError, so each pull adds at most one
     * page.
     */
    private void loadNextPage(){
       	currentPage++;
        QBUsers.getUsers(getQBPagedRequestBuilder(currentPage), this);
    }
    /**
     * Returns the ids in the same order as the given users.
     */
    public static ArrayList<Integer> getUserIds(List<QBUser> users){
        ArrayList<Integer> userIds = new ArrayList<>();
        for (QBUser user : users) {
            userIds.add(user.getId());
        }
        return userIds;
    }

    @Override
    public void onStartSessionRecreation() {
    }

    @Override
    public void onFinishSessionRecreation(final boolean success) {
        // The work is posted to the UI thread, and the first page is requested only when
        // recreation succeeded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    loadNextPage();
                }
            }
        });
    }
    
    /**
     * The edited dialog comes back through onActivityResult under UPDATE_DIALOG_REQUEST_CODE.
     */
    public void doAction(View v){
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_DIALOG, dialog);
		
    	Intent i = new Intent(this, UpdateDialogActivity.class);
    	i.putExtras(bundle);
    	startActivityForResult(i, UPDATE_DIALOG_REQUEST_CODE);
   
		hasPrevious = false;
    }
    /**
     * The owner pulls every occupant plus their own id, which empties the group. Any other member
     * pulls only their own id, which means leaving. For example, occupants [3, 8] with owner 3
     * send [3, 8, 3].
     */
    public void doGroupAction(View v){
        QBRequestUpdateBuilder requestBuilder = new QBRequestUpdateBuilder();
   	 	if(isAdmin){
			ArrayList<Integer> ids =  dialog.getOccupants();
			ids.add(ChatService.getInstance().getCurrentUser().getId());
	        requestBuilder.pullAll("occupants_ids", ids);
   	 	}else{
			requestBuilder.pullAll("occupants_ids", ChatService.getInstance().getCurrentUser().getId());
   	 	}
            QBGroupChatManager groupChatManager = QBChatService.getInstance().getGroupChatManager();
            groupChatManager.updateDialog(dialog, requestBuilder, new QBEntityCallbackImpl<QBDialog>() {
                @Override
                public void onSuccess(QBDialog updatedDialog, Bundle params) {
                    // return result to previous activity
            		InfoDialogActivity.this.dialog = updatedDialog;
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable(EXTRA_DIALOG, InfoDialogActivity.this.dialog);
					data.putExtras(bundle);

					// LEFT_GROUP_RESULT tells the caller the user is no longer in this dialog, and
					// the updated dialog is attached.
					if(getParent()==null)
						setResult(ChatActivity.LEFT_GROUP_RESULT, data);
					else
						getParent().setResult(ChatActivity.LEFT_GROUP_RESULT, data);
					
					finish();
					
					hasPrevious = false;
                }

                @Override
                public void onError(List<String> errors) {
                    crearDialogoAlerta(getResources().getString(R.string.errorChat)).show();
                }
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("new",requestCode+"!");

        if (requestCode == UPDATE_DIALOG_REQUEST_CODE) {
        	Log.i("new",resultCode+"PP");

            if(resultCode == RESULT_OK){
            	Log.i("new",resultCode+"PP");
                // With RESULT_OK the returned intent must carry the dialog under EXTRA_DIALOG.
                dialog = (QBDialog) data.getSerializableExtra(EXTRA_DIALOG);
                // Starts the list again and requests the pages loaded so far, so every listed user
                // is refiltered against the returned dialog's occupants without moving pagination.
                users = new ArrayList<>();
                // Each page answers separately into onSuccess. The duplicate check stops
                // overlapping answers from listing the same user twice.
                for (int page = 1; page <= currentPage; page++)
                    QBUsers.getUsers(getQBPagedRequestBuilder(page), this);
            }
        }
    }
    @Override
    public void onResume(){
		super.onResume();
    }
   
}
