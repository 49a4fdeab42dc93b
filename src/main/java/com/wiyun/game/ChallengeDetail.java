/*
 * Shows one challenge's details as a list screen. onCreate registers the image/blob receiver and
 * this object on the EventBus, and installs the adapter. onPostCreate shows a loading overlay and
 * requests the challenge detail, keeping the request id. onServerEvent reacts to response types
 * 49, 71, 52 and 46, posting all UI work with runOnUiThread. The row helpers map list positions to
 * content: row 0 is the name, rows 1 and 2 have no item, row 3 is the receivers label, and row 4
 * onward are participant entries. Button clicks and list clicks start, withdraw, cancel or
 * navigate, and onDestroy undoes the registrations and recycles cached bitmaps.
 */
package com.wiyun.game;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wiyun.game.ui.ActivityCallback;
import com.wiyun.game.ui.DialogFactory;
import com.wiyun.game.data.AppInfo;
import com.wiyun.game.data.Bid;
import com.wiyun.game.data.ChallengeParticipant;
import com.wiyun.game.data.ItemBundle;
import com.wiyun.game.event.ApiResponse;
import com.wiyun.game.event.EventBus;
import com.wiyun.game.event.EventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChallengeDetail extends ListActivity implements View.OnClickListener, EventListener, ActivityCallback {
	/**
	 * Read from the "app_id" extra. It is sent with the detail request and passed on to the store
	 * screen.
	 */
	String appId;
	private String challengeId;
	/**
	 * Created in onCreate and emptied in onDestroy, which casts every value to Bitmap and recycles
	 * it. Anything stored here must be a Bitmap or null.
	 */
	Map bitmapCache;

	boolean loading;
	/**
	 * Set to true only when the type 71 response fails. Nothing in this class clears it.
	 */
	boolean failed;
	
	/**
	 * Content panel that anchors the loading overlay. It is shown before each request and hidden
	 * in onDestroy.
	 */
	FrameLayout container;
	
	/**
	 * Id returned by getChallengeDetail. Type 49 and 71 responses whose request id differs are
	 * ignored, so replies to other requests on the shared bus do not overwrite this screen's data.
	 */
	long requestId;
	/**
	 * Null until a successful type 49 response. getItem, findMyEntry, hasPendingEntry,
	 * startChallenge and most click branches dereference it, so they must not run before the
	 * detail has loaded.
	 */
	ItemBundle challengeData;
	AppInfo appInfo;
	
	/**
	 * Registered for IMAGE_DOWNLOADED and BLOB_DOWNLOADED in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver imageReceiver = new ChallengeDetailReceiver(this);
	
	/**
	 * Maps a position to a row type id: 0 and 3 give 2, 1 gives 1, 2 gives 4, and anything from 4
	 * up gives 3. Only type 3 rows are participants. For example, row 5 is type 3 and getItem
	 * returns entry 5-4=1.
	 */
	static int getRowType(int row) {
		switch(row) {
		case 0:
		case 3:
			return 2;
		case 1:
			return 1;
		case 2:
			return 4;
		default:
			return 3;
		}
	}
	
	/**
	 * The null check matters because onDestroy sets the adapter to null. The cast assumes the
	 * adapter is a BaseAdapter, as ChallengeDetailAdapter is used here.
	 */
	static void notifyAdapterChanged(ChallengeDetail detail) {
		final ListAdapter adapter = detail.getListAdapter();
		if (adapter != null) {
			((BaseAdapter)adapter).notifyDataSetChanged();
		}
	}
	
	// true while an entry is still pending, marked with status -2
	static boolean hasPendingEntry(ChallengeDetail detail) {
		// Stops at the first entry with status -2.
		final Iterator iter = detail.challengeData.getEntries().iterator();
		while (iter.hasNext()) {
			final ChallengeParticipant p = (ChallengeParticipant)iter.next();
			if (p.getStatus() == -2) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Must agree with getRowType. Row 4 is entry 0, so the entry index is always the position
	 * minus the four fixed rows.
	 */
	final Object getItem(int row) {
		switch (row) {
		case 0:
			return challengeData.getDefinition().getName();
		case 1:
		case 2:
			return null;
		case 3:
			return ResourceUtil.getString("wy_label_receivers");
		default:
			return challengeData.getEntries().get(row-4);
		}
	}
	
	@Override
	public final void onDialogResult(int dialogId) {
		// Dialog 1 is the one-shot confirmation built in onCreateDialog. When this callback
		// reports id 1, the challenge starts; other ids are ignored.
		switch (dialogId) {
		case 1:
			startChallenge();
			break;
		default:
			break;
		}
	}
	
	@Override
	public final void onServerEvent(ApiResponse response) {
		// Types 49 and 71 are accepted only for this screen's request id. Types 52 and 46 are
		// taken from any sender on the bus.
		switch (response.type) {
		case 49:
			if (response.requestId == requestId) {
				if (response.failed) {
					runOnUiThread(new ShowErrorRunnable(this, response));
					return;
				}
				// Assigned before ChallengeLoadedTask is posted, so the task sees the loaded
				// bundle.
				challengeData = (ItemBundle)response.data;
				runOnUiThread(new ChallengeLoadedTask(this));
			}
			break;
		case 71:
			if (response.requestId == requestId) {
				if (response.failed) {
					failed = true;
					runOnUiThread(new ShowErrorRunnable(this, response));
					return;
				}
				appInfo = (AppInfo)response.data;
				runOnUiThread(new ListChangedRunnable(this));
			}
			break;
		// No request-id check here: any successful type 52 response triggers a list redraw.
		case 52:
			if (response.failed) {
				runOnUiThread(new ShowErrorRunnable(this, response));
				return;
			}
			runOnUiThread(new ListChangedRunnable(this));
			break;
		case 46:
			if (response.failed) {
				runOnUiThread(new ShowErrorRunnable(this, response));
				return;
			}
			// The -2 entries are removed on the UI thread right before the list is refreshed, so the
			// list never lays out a row that is already gone.
			runOnUiThread(() -> {
				final Iterator iter = challengeData.getEntries().iterator();
				while (iter.hasNext()) {
					final ChallengeParticipant p = (ChallengeParticipant)iter.next();
					if (p.getStatus() == -2) {
						iter.remove();
					}
				}
				new ListChangedRunnable(this).run();
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the first entry whose user id equals the current user's id, or null if the user is
	 * not a participant. AppContext.getUserId() must be non-null because equals is called on it.
	 */
	final ChallengeParticipant findMyEntry() {
		final String me = AppContext.getUserId();
		final Iterator iter = challengeData.getEntries().iterator();
		while (iter.hasNext()) {
			final ChallengeParticipant p = (ChallengeParticipant)iter.next();
			if (me.equals(p.getUserId())) {
				return p;
			}
		}
		
		return null;
	}
	
	/**
	 * A challenge with a non-empty blob opens DownloadBlob with the blob URL and a progress
	 * message instead of launching directly. Otherwise it launches with the definition id, the
	 * user's own entry and the bid. If the user has no entry, nothing happens.
	 */
	private void startChallenge() {
		if (challengeData.getDetail().hasBlob() && !TextUtils.isEmpty(challengeData.getDetail().getBlob())) {
			final Intent i = new Intent(this, DownloadBlob.class);
			i.putExtra("blob_url", challengeData.getDetail().getBlob());
			i.putExtra("message", ResourceUtil.getString("wy_label_downloading_challenge_blob"));
			startActivity(i);
		} else {
			final Bid bid = challengeData.getDetail();
			final ChallengeParticipant p = findMyEntry();
			if (p != null) {
				AppContext.launchChallenge(challengeData.getDefinition().getDefinitionId(), p, bid, null);
			}
		}		
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == ResIds.acceptButton) {
			//Play
			if (AppContext.getCurrentUser().getPoints() < challengeData.getDetail().getBidPoint()) {
				Toast.makeText(this, String.format(ResourceUtil.getString("wy_toast_no_point_to_accept_challenge"), 
						challengeData.getDetail().getBidPoint(), AppContext.getCurrentUser().getPoints()), 
					Toast.LENGTH_SHORT).show();
			} else if (challengeData.getDetail().getRetryCount() == 0) {
				showDialog(1);
			} else {
				startChallenge();
			}
		} else if (id == ResIds.withdrawButton) {
			//Withdraw
			final ChallengeParticipant p = findMyEntry();
			// Withdrawing is possible only for a participant, and the loading overlay stays up
			// until a response arrives.
			if (p != null) {
				ImageLoader.showLoading(container);
				ApiClient.withdrawChallenge(p.getId());
			}
		} else if (id == ResIds.storeButton) {
			//Visit Store
			final Intent i = new Intent();
			i.putExtra("app_id", appId);
			// appInfo is set only after a successful type 71 response.
			i.putExtra("app_name", appInfo.getAppName());
			
			AppContext.navigator.open(AppDetail.class, i);
		} else if (id == ResIds.cancelButton) {
			//Cancel
			ImageLoader.showLoading(container);
			// Cancels by the bid's id, not by a participant entry.
			ApiClient.cancelChallenge(challengeData.getDetail().getId());
		} else if (id == ResIds.avatar) {
			//Challenge initiator
			final Intent i = new Intent();
			final Bid bid = challengeData.getDetail();
			i.putExtra("user_id", bid.getUserId());
			i.putExtra("username", bid.getUsername());
			i.putExtra("avatar_url", bid.getAvatar());
			AppContext.navigator.open(UserDashboard.class, i);
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId("wy_activity_challenge_info"));
        
        final Intent i = getIntent();
        appId = i.getStringExtra("app_id");
        challengeId = i.getStringExtra("challenge_id");
        
        bitmapCache = new HashMap();
        
        final IntentFilter filter = new IntentFilter("com.wiyun.game.IMAGE_DOWNLOADED");
        filter.addAction("com.wiyun.game.BLOB_DOWNLOADED");
        // The receiver and the bus listener are registered before any request is made in
        // onPostCreate, so no response can arrive unobserved.
        registerReceiver(imageReceiver, filter);
        EventBus.getInstance().addEventListener(this);
        
        container = (FrameLayout)findViewById(ResIds.contentPanel);
        
        setListAdapter(new ChallengeDetailAdapter(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	ImageLoader.showLoading(container);
    	// Runs after onCreate has found container, which showLoading needs.
    	requestId = ApiClient.getChallengeDetail(appId, challengeId);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	final Dialog dialog;
    	switch (id) {
    	case 1:
    		// The dialog is built on the navigator's current activity with this screen as
    		// callback, so its result comes back through onDialogResult.
    		dialog = DialogFactory.createConfirmDialog(AppContext.navigator.getActivity(), id, ResourceUtil.getString("wy_label_one_shot_challenge"),
    				ResourceUtil.getString("wy_label_confirm_play_one_shot_challenge"), 
    				ResourceUtil.getStringId("wy_button_ok"), ResourceUtil.getStringId("wy_button_cancel"),
    				this);
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    	}
    	return dialog;
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Only participant rows (type 3) respond to clicks; they open that user's dashboard.
    	switch (getRowType(position)) {
    	case 3:
    		final ChallengeParticipant p = (ChallengeParticipant)getItem(position);
    		final Intent i = new Intent();
    		i.putExtra("user_id", p.getUserId());
    		i.putExtra("username", p.getUsername());
    		i.putExtra("avatar_url", p.getAvatarUrl());
    		AppContext.navigator.open(UserDashboard.class, i);
    		break;
    	}
    }

    @Override
    protected void onDestroy() {
    	// The adapter is detached first, so notifyAdapterChanged sees null from here on and the
    	// list stops drawing before the cached bitmaps are recycled below.
    	setListAdapter(null);
    	ImageLoader.hideLoading(container);
    	unregisterReceiver(imageReceiver);
    	EventBus.getInstance().removeEventListener(this);
    	
    	final Iterator iter = bitmapCache.values().iterator();
    	while (iter.hasNext()) {
    		final Bitmap bmp = (Bitmap)iter.next();
    		if (bmp != null && !bmp.isRecycled()) {
    			bmp.recycle();
    		}
    	}
    	bitmapCache.clear();
    	
    	super.onDestroy();
    }
    
    @Override
    public boolean onSearchRequested() {
    	// Returning false keeps the search key from starting a search on this screen.
    	return false;
    }
}
