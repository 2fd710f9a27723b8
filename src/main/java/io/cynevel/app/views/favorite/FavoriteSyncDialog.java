/*
 * Uploads the event's stored favorites to the server, saves the list the server sends back, and
 * shows progress in a dialog. Each show() runs sync(), and a retry tap on the state view runs it
 * again. The reply comes through an async callback, so each view change is posted with
 * runOnUiThread. After a success or an unreadable reply, a refresh is posted to the SyncListener
 * 1500 ms later, and the listener closes the dialog. A failed request clears the current user and
 * waits for a retry instead.
 */
package io.cynevel.app.views.favorite;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.model.FavoriteModel;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.service.FavoriteService;
import io.cynevel.app.service.UserManager;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoriteSyncDialog extends Dialog {

	private final EventInfoItem eventInfo;
	private final BaseActivity activity;

	private SyncListener listener;
	private FavoriteService favoriteService;
	private UserManager userManager;
	private StateView stateView;

	@Override
	public void show() {
		super.show();

		sync();
	}

	public FavoriteSyncDialog(BaseActivity activity, EventInfoItem eventInfo) {
		super(activity);

		this.eventInfo = eventInfo;
		this.activity = activity;

		setupView();
	}

	private void setupView() {
		setContentView(R.layout.favorite_sync_dialog);

		setTitle(getContext().getString(R.string.sync_title));

		// Get cache
		TFApplication app = (TFApplication) getContext().getApplicationContext();
		favoriteService = app.getFavoriteService();
		userManager = app.getUserManager();

		stateView = (StateView) findViewById(R.id.multistate);
		stateView.setOnTapToRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sync();
			}
		});
	}

	private void scheduleRefresh() {
		// Handler() binds to the looper of the calling thread. Both callers run inside
		// runOnUiThread, so listener.refresh lands on the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.refresh();
				}
			}
		}, 1500);
	}

	private void onSyncSuccess(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String done = getContext().getString(R.string.login_loading_done);
				stateView.showLoadingTitle(done);

				scheduleRefresh();
			}
		});
	}

	private synchronized void showLoading(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String loading = getContext().getString(R.string.login_loading);
				stateView.showLoadingTitle(loading);
			}
		});
	}

	private synchronized void showFailure(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String failed = getContext().getString(R.string.login_loading_failed);
				stateView.showErrorRetryable(failed, false);

				scheduleRefresh();
			}
		});
	}

	public synchronized void sync() {
		stateView.showLoading();

		// Can't sync if a user isn't logged in
		if(!userManager.isLoggedIn()) {
			// With no logged-in user the dialog closes at once. This also covers the automatic
			// show that the activity triggers when both favorite lists are empty.
			this.hide();
			return;
		}

		((TFApplication) activity.getApplication()).trackEvent(AnalyticsConstants.EventAction.UISync);

		// Every favorite returned for this venue and event is posted to the server as one JSON
		// array.
		List<FavoriteModel> favorites = favoriteService.getFavorites(eventInfo.venueId, eventInfo.id, true);
		JSONArray data = new JSONArray();
		for(FavoriteModel favorite : favorites){
			data.put(favorite.getJSONObject());
		}

		TFApplication.apiClient.postArrayAsync("{http}/app_contexts/{eventId}/favorites/sync", data, new ResponseCallback() {
			@Override
			public void onSuccess(HttpResponse response) {
				showLoading();

				try {
					// Each entry of the reply's data array is saved as a FavoriteModel. A save
					// that returns zero or less is only logged, and the loop goes on.
					JSONArray syncedFavorites = response.getJson().getJSONArray("data");
					AppLog.info("LoginDialog", "Sync data: "+ syncedFavorites +", "+ TFApplication.apiClient.getDebugInfo());
					for(int i = 0; i < syncedFavorites.length(); i += 1){
						FavoriteModel model = new FavoriteModel(eventInfo.venueId, syncedFavorites.getJSONObject(i));
						if(model.save() <= 0){
							AppLog.info("LoginDialog", "Failed to save");
						}
					}

					AppLog.info("LoginDialog", "Great success: "+ syncedFavorites.length());

					onSyncSuccess();
				} catch(JSONException ex){
					ex.printStackTrace();

					// A reply without a readable data array still schedules the refresh, so the
					// dialog closes 1.5 seconds after it shows the failure.
					showFailure();
				}
			}

			@Override
			public void onError(HttpResponse e) {
				// A failed request clears the current user and leaves the dialog open with a retry
				// button; no refresh is scheduled on this path.
				userManager.setCurrentUser(null);

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stateView.showErrorWithRetry(getContext().getString(R.string.login_failed));
					}
				});
			}
		});
	}

	public void setListener(SyncListener listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by the host activity. refresh is called on the main thread 1500 ms after a sync
	 * ends in success or in an unreadable reply.
	 */
	public interface SyncListener {
		public void refresh();
	}

}
