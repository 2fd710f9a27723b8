/*
 * Shows a single coloured banner that slides down from the top of a container, stays for a given
 * time and slides back up. show fills in the text and colours, animates in only when the banner is
 * hidden, and always restarts the hide timer through scheduleHide. hide, and a tap on the banner,
 * run the reverse animation, and the animator listener makes the view invisible once it has faded
 * out.
 */
package io.cynevel.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.sdw.R;

/**
 * Banner notification shown at the top of a layout. Only one message is shown
 * at a time and the banner hides itself after a delay or when tapped.
 */
public class NotificationBanner {

    private final Context context;
    private View alertView;

    // Hide handler
    private Handler hideHandler;
    private Runnable hideRunnable;

    public NotificationBanner(FrameLayout viewHolder, Context context, int startHeight) {
        this.context = context;
        // View.inflate with a root returns that root, so the alert is looked up inside the
        // container. startHeight is added to the top padding, e.g. 16 px of padding plus a
        // startHeight of 24 gives 40.
        alertView = View.inflate(context, R.layout.notification, viewHolder)
                .findViewById(R.id.alert);

        alertView.setVisibility(View.INVISIBLE);
        alertView.setPadding(
                alertView.getPaddingLeft(), alertView.getPaddingTop() + startHeight,
                alertView.getPaddingRight(), alertView.getPaddingBottom());

        // Hide on animation end to prevent clicks
        alertView.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (alertView.getAlpha() == 0) {
                    alertView.setVisibility(View.INVISIBLE);
                }
            }
        });

        ClickableArea clickableArea = (ClickableArea) alertView.findViewById(R.id.alert_click);
        clickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void hide() {
        // An invisible banner is left alone; a second hide while the first is still running just
        // restarts the same animation towards the same targets.
        if (alertView.getVisibility() == View.VISIBLE) {
            alertView.animate()
                    .translationY(-alertView.getHeight())
                    .alpha(0);
        }
    }

    /**
     * Schedules hide
     *
     * @param showTime delay in milliseconds before the banner is hidden
     */
    public void scheduleHide(int showTime) {
        // Only the latest timer may fire: the previous runnable is removed before a new one is
        // posted. For example, show for 3000 ms and then show again 2000 ms later hides 3000 ms
        // after the second call. The new Handler binds to the calling thread's Looper, so this
        // must run on a thread that has one.
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
        }

        hideHandler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing the handler marks that no hide is pending any more.
                hideHandler = null;
                hide();
            }
        };

        hideHandler.postDelayed(hideRunnable, showTime);
    }

    public void showInfo(String text, int showTime) {
        show(text, showTime, R.color.info, R.color.info_text);
    }


    public void show(String text, int showTime, int background, int color) {
        // Do not show an empty view
        if (text == null || text.isEmpty()) {
            return;
        }

        TextView textView = (TextView)alertView.findViewById(R.id.alert_text);
        textView.setTextColor(ContextCompat.getColor(context, color));
        textView.setText(text);

        alertView.setBackgroundColor(ContextCompat.getColor(context, background));

        // When the banner is already visible only the text and colours change, with no new
        // slide-in.
        if (alertView.getVisibility() != View.VISIBLE) {
            alertView.setVisibility(View.VISIBLE);
            alertView.setAlpha(0);
            alertView.setTranslationY(-alertView.getHeight());
            alertView.animate().translationY(0).alpha(1);
        }

        scheduleHide(showTime);
    }

    public void showError(String text, int showTime) {
        show(text, showTime, R.color.error, R.color.error_text);
    }

    public void showWarning(String text, int showTime) {
        show(text, showTime, R.color.warn, R.color.warn_text);
    }
}
