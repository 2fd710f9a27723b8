/*
 * Shows a post-login dialog that closes at once if a user is already logged in. Otherwise it
 * fetches the current user, stores it in the user manager, and fills in a welcome message, an
 * optional profile image and an opt-in checkbox for being searchable. The view fields must be
 * bound by the subclass before setupDialog runs, because loginOrFinish and populateViews use them
 * directly. Every exit goes through finish, which adds a fade-out transition.
 */
package io.cynevel.app.views.login.success;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.model.User;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

public class LoginSuccessDialog extends BaseActivity {
    protected StateView stateView;
    protected TextView welcomeText;
    protected NetworkImageView profileImage;
    protected CheckBox searchableCheckBox;
    protected Button closeButton;

    protected void setupDialog() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loginOrFinish();
    }

    /**
     * The loading state is shown first. A successful fetch replaces it with content through
     * populateViews; a failed fetch clears any stored user and closes the dialog.
     */
    private void loginOrFinish() {
        stateView.showLoading();

        if (app.getUserManager().isLoggedIn()) {
            finish();
        }
        else {
            User.fetchMe().addDoneCallback(new DoneCallback<User>() {
                @Override
                public void onDone(User user) {
                    app.getUserManager().setCurrentUser(user);
                    populateViews(user);
                }
            }).addFailCallback(new FailCallback<Error>() {
                @Override
                public void onFail(Error result) {
                    app.getUserManager().setCurrentUser(null);
                    finish();
                }
            });
        }
    }

    // The generated subclass posts this call to the UI thread.
    public void populateViews(User user) {
        app.sendKeenEvent("app_login_action", user.id(), eventInfo.id, eventInfo.venueId);

        boolean hasSearchPermission = eventInfo.isModuleEnabled(EventInfoItem.ModuleType.UsersSearchable);

        searchableCheckBox.setVisibility(hasSearchPermission ? View.VISIBLE : View.GONE);

        closeButton.setBackgroundColor(eventInfo.getPrimaryColor());
        // This replaces the close listener bound in onViewChanged, so once the view is populated
        // the button also applies the searchable choice. The module check is repeated at click
        // time rather than reusing hasSearchPermission.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.UsersSearchable) && searchableCheckBox.isChecked()) {
                    user.updateSettings(true, true, true, true);
                }

                finish();
            }
        });

        welcomeText.setText(getString(R.string.welcome, user.getFirstName()));

        // An empty image URL counts as no image, and the image view then keeps the visibility set
        // by the layout.
        if (!user.getImage().isEmpty()) {
            profileImage.setImageUrl(user.getImage(), TFApplication.apiClient.imageLoader);
            profileImage.setVisibility(View.VISIBLE);
        }

        stateView.showContent();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.fade_out);
    }

    public void closeDialog() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        app.trackScreen(AnalyticsConstants.Screen.LoginSuccess);
    }
}
