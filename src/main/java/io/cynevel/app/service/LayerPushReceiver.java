package io.cynevel.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ab;

import com.layer.sdk.messaging.PushNotificationPayload;

import io.cynevel.app.TFApplication;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.chat.ConversationActivity_;
import io.cynevel.sdw.R;

/**
 * Turns Layer push broadcasts into a notification that opens the conversation.
 */
public class LayerPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // Acts only when the application is not initialized, the intent has extras, and it is not
        // the boot broadcast.
        if (!TFApplication.isInitialized() && extras != null && !intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            PushNotificationPayload payload = PushNotificationPayload.fromGcmIntentExtras(extras);
            Uri conversationId = extras.getParcelable("layer-conversation-id");
            Uri messageId = extras.getParcelable("layer-message-id");

            if (intent.getAction().equals("com.layer.sdk.PUSH")) {
                AppLog.warn("LayerPushReceiver", "Received notification for: " + messageId + ", " + extras);
                // Both the message id and the conversation id are required. A push missing either
                // one is logged and dropped.
                if (messageId == null) {
                    AppLog.debug("LayerPushReceiver", "No message to notify: " + extras);
                    return;
                }
                if (conversationId == null) {
                    AppLog.debug("LayerPushReceiver", "No conversation to notify: " + extras);
                    return;
                }

                ab.d_2 b = new ab.d_2(context)
                        .a(R.mipmap.ic_launcher)
                        .a(context.getResources().getString(R.string.app_name))
                        .b(payload.getText())
                        .b(true)
                        .a(context.getResources().getColor(R.color.atlas_text_white), 100, 1900)
                        .d(0).c(3);

                AppLog.info("LayerPushReceiver", "Open conversation: " + conversationId + ", message: " + messageId);
                Intent cvIntent = new Intent(context, ConversationActivity_.class);
                // If the conversation activity is already in the task, the activities above it are
                // closed.
                cvIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cvIntent.putExtra("io.cynevel.intent.conversation.id", conversationId);
                // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent, so
                // the notification always carries the latest conversation id.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, cvIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                // Every notification is posted with id 1, so a new push replaces the previous one
                // instead of stacking.
                b.a(pIntent);
                // Get NotificationManager from Android
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Pass the Notification to the NotificationManager:
                mNotificationManager.notify(1, b.a());
            } else {
                // We ignore this intent!
                AppLog.debug("LayerPushReceiver", "Got unknown intent action: " + intent.getAction());
            }
        }
    }
}
