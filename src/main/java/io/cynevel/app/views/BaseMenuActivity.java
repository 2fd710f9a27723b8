/*
 * Adds a floating action menu to every screen that calls setContentView. The menu layout is
 * inflated over the content frame, the version text is filled in, and setupMenu colours the
 * buttons, wires clicks and installs toggle animations. Subclasses decide through isItemVisible
 * which items show, and they receive the chosen item id in onItemSelected after the close
 * animation. Colour setters must run before setContentView, and the menu field stays null when the
 * layout has no menu view.
 */
package io.cynevel.app.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.sdw.R;

public abstract class BaseMenuActivity extends BaseActivity {
    /**
     * Set by setupMenu; null while no menu view has been found.
     */
    private FloatingActionMenu menu = null;

    /**
     * Shows versionName.versionCode and is visible only while the menu is open.
     */
    private TextView versionText;

    /**
     * These colours are applied in setupMenu, which setContentView calls. The setters only
     * take effect if called before setContentView.
     */
    private int menuButtonNormalColor   = AnalyticsConstants.defaultPrimaryColor;
    private int menuButtonPressedColor  = AnalyticsConstants.defaultSecondaryColor;

    private int itemNormalColor         = AnalyticsConstants.defaultPrimaryColor;
    private int itemPressedColor        = AnalyticsConstants.defaultSecondaryColor;

    /**
     * Re-applies isItemVisible to each floating button directly inside the menu, so visibility can
     * change between openings.
     */
    private void updateItemVisibility(View v) {
        ViewGroup group = (ViewGroup)v.findViewById(R.id.menu);
        for(int i = 0; i < group.getChildCount(); i++){
            View tempView = group.getChildAt(i);
            if(tempView instanceof FloatingActionButton) {
                boolean visible = isItemVisible(tempView.getId());
                tempView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected abstract boolean isItemVisible(int id);

    /**
     * Builds the animator the menu plays on its next icon toggle, so isOpen true means the menu is
     * open and this animator is for closing. In that case the icon turns from -270 to 0 degrees
     * and swaps from the clear icon to the menu icon.
     */
    private void animateMenuToggle(FloatingActionMenu menu, boolean isOpen) {
        float[] rotationAnim;
        Object[] iconAnim;
        if(isOpen) {
            rotationAnim = new float[]{-270, 0};
            iconAnim = new Object[]{R.drawable.abc_ic_clear_material, R.drawable.ic_menu};
        } else {
            rotationAnim = new float[]{0, -270};
            iconAnim = new Object[]{R.drawable.ic_menu, R.drawable.abc_ic_clear_material};
        }
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(menu.getMenuIconView(), "rotation", rotationAnim);
        ObjectAnimator animation2 = ObjectAnimator.ofObject(menu.getMenuIconView(), "imageResource", new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer start, Integer end) {
                // Swaps the image outright once the interpolated fraction passes 0.5, instead of
                // blending between resources.
                return fraction > 0.5 ? end : start;
            }
        }, iconAnim);

        // Now play the animations at the same time
        AnimatorSet as = new AnimatorSet();
        as.play(animation1);
        as.play(animation2);
        // Closing anticipates by pulling back first; opening overshoots past the end and settles.
        if(isOpen) {
            as.setInterpolator(new AnticipateInterpolator());
        } else {
            as.setInterpolator(new OvershootInterpolator());
        }
        as.setDuration(300);
        menu.setIconToggleAnimatorSet(as);
    }

    /**
     * Closes the menu and delays onItemSelected until the items have animated away: with a
     * per-item delay of 50 ms and 4 children the wait is 200 ms.
     */
    public void onMenuItemClick(final FloatingActionMenu menu, final View item) {
        AppLog.info("menu", "index: " + item.getId());

        int delay = menu.getAnimationDelayPerItem() * menu.getChildCount();
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posting through runOnUiThread keeps onItemSelected on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onItemSelected(item.getId());
                    }
                });
            }
        }, delay);
        menu.close(true);
    }

    protected abstract void onItemSelected(final int id);

    public void setupMenu(View v) {
        View menuV = v.findViewById(R.id.menu);
        // Layouts without the included menu return here, leaving menu null and the colours unused.
        if(menuV == null) {
            AppLog.info("menu", "Couldn't find included menu view");
            return;
        }

        menu = (FloatingActionMenu)menuV;

        menu.setMenuButtonColorNormal(menuButtonNormalColor);
        menu.setMenuButtonColorPressed(menuButtonPressedColor);
        menu.setMenuButtonColorRipple(menuButtonPressedColor);

        menu.setClosedOnTouchOutside(true);

        // The version text starts hidden and is shown only while the menu is open.
        versionText.setVisibility(View.GONE);

        // The map action is looked up on the whole activity, starts hidden, and is shown on open
        // only if isItemVisible allows it.
        final FloatingActionButton actionMap = (FloatingActionButton)findViewById(R.id.action_map);
        actionMap.setVisibility(View.GONE);
        actionMap.setColorNormal(menuButtonNormalColor);
        actionMap.setColorPressed(menuButtonPressedColor);
        actionMap.setColorRipple(menuButtonPressedColor);
        actionMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemClick(menu, actionMap);
            }
        });

        // The switch area also starts hidden and sends its clicks through onMenuItemClick.
        final ClickableArea actionSwitchV = (ClickableArea)findViewById(R.id.action_switch);
        actionSwitchV.setVisibility(View.GONE);
        actionSwitchV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemClick(menu, actionSwitchV);
            }
        });

        // Installs the opening animation for the first toggle, since the menu starts closed.
        animateMenuToggle(menu, false);

        menu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // Reads the menu's current state rather than the callback argument.
                if(menu.isOpened()) {
                    updateItemVisibility(v);
                }
                versionText.setVisibility(menu.isOpened() ? View.VISIBLE : View.GONE);

                if(isItemVisible(actionMap.getId())) {
                    actionMap.setVisibility(menu.isOpened() ? View.VISIBLE : View.GONE);
                }

                // Replaces the animator with the one for the opposite direction, ready for the
                // next toggle.
                animateMenuToggle(menu, menu.isOpened());

                AppLog.info("menu", "toggle" + Boolean.toString(menu.isOpened()));
                if(menu.isOpened()) {
                    // Only openings are tracked, not closings.
                    app.trackEvent(AnalyticsConstants.EventAction.ShownOpenMenu);
                }
            }
        });

        ViewGroup group = (ViewGroup)menuV;
        for(int i = 0; i < group.getChildCount(); i++){
            View tempView = group.getChildAt(i);
            if(tempView instanceof FloatingActionButton) {
                final FloatingActionButton actionView = (FloatingActionButton)tempView;
                // Buttons without a label keep their default colours and get no click listener
                // from this loop.
                if(actionView.getLabelText() == null) {
                    continue;
                }
                actionView.setColorNormal(itemNormalColor);
                actionView.setColorPressed(itemPressedColor);
                actionView.setColorRipple(itemPressedColor);
                actionView.setVisibility(isItemVisible(actionView.getId()) ? View.VISIBLE : View.GONE);

                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMenuItemClick(menu, actionView);
                    }
                });
            }
        }
    }

    /**
     * Does nothing until setupMenu has found a menu.
     */
    public void setMenuVisible(boolean visible) {
        if(menu != null) {
            menu.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMenuButtonNormalColor(int menuButtonNormalColor) {
        this.menuButtonNormalColor = menuButtonNormalColor;
    }

    public void setMenuButtonPressedColor(int menuButtonPressedColor) {
        this.menuButtonPressedColor = menuButtonPressedColor;
    }

    public void setItemNormalColor(int itemNormalColor) {
        this.itemNormalColor = itemNormalColor;
    }

    public void setItemPressedColor(int itemPressedColor) {
        this.itemPressedColor = itemPressedColor;
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        FrameLayout view = (FrameLayout) findViewById(android.R.id.content);
        // With a root given, View.inflate attaches the menu to the content frame and returns that
        // frame, so v is the whole content view.
        View v = View.inflate(this, R.layout.menu, view);
        versionText = (TextView)v.findViewById(R.id.version_text);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For versionName 2.1 and versionCode 40 this shows 2.1.40.
            versionText.setText(info.versionName + "." + info.versionCode);
            // Made visible here, then hidden again by setupMenu until the menu opens.
            versionText.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setVisibility(View.GONE);
        }
        // Must follow the versionText assignment, because setupMenu dereferences it.
        setupMenu(v);
    }
}
