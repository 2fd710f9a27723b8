/*
 * Checks when the switch dialog is due. For an event that is over, the dialog is due once, then
 * skipped until the stored expiry passes a day later. For an event still running, it is never due.
 */
package io.cynevel.app.views.change.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import io.cynevel.app.TFApplication;
import io.cynevel.app.model.eventinfo.EventInfoItem;

@RunWith(RobolectricTestRunner.class)
public class SwitchDialogActivityTest {

    @Test
    public void switchDialogIsDueOnceADayWhileTheEventIsOver() {
        TFApplication app = (TFApplication) RuntimeEnvironment.getApplication();
        // With no end date set, the event counts as over.
        EventInfoItem over = new EventInfoItem();
        assertFalse(SwitchDialogActivity.shouldSkipSwitchDialog(app, over));
        // The first call records an expiry, so an immediate second call skips the dialog.
        assertTrue(SwitchDialogActivity.shouldSkipSwitchDialog(app, over));

        // Moving the stored expiry 25 hours into the past makes the dialog due again.
        app.getSettings().edit().putLong("switch_dialog_expire", System.currentTimeMillis() - 25 * 3600 * 1000L).apply();
        assertFalse(SwitchDialogActivity.shouldSkipSwitchDialog(app, over));

        EventInfoItem on = new EventInfoItem();
        on.endDate = new Date(System.currentTimeMillis() + 3600 * 1000L);
        // The expiry is reset to 0, so only the running event, which ends in an hour, decides the
        // skip.
        app.getSettings().edit().putLong("switch_dialog_expire", 0).apply();
        assertTrue(SwitchDialogActivity.shouldSkipSwitchDialog(app, on));
    }
}
