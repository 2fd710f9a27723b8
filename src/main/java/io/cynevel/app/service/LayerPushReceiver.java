/*
 * Turns a chat push broadcast into a system notification that opens the conversation screen. It
 * acts only when TFApplication.isInitialized() returns false, the intent has extras, and the
 * action is not boot completed. For the "com.layer.sdk.PUSH" action it needs both a message and a
 * conversation URI, builds a notification in the "chat" channel from the payload text, and
 * attaches a pending intent that carries the conversation id. Any other action is logged and
 * dropped.
 */
package io.cynevel.app.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.layer.sdk.messaging.PushNotificationPayload;

import io.cynevel.app.TFApplication;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.chat.ConversationActivity_;
import io.cynevel.sdw.R;

public class LayerPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // Extras are checked first because the payload and both URIs are all read from them.
        if (!TFApplication.isInitialized() && extras != null && !intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            PushNotificationPayload payload = PushNotificationPayload.fromGcmIntentExtras(extras);
            Uri conversationId = extras.getParcelable("layer-conversation-id");
            Uri messageId = extras.getParcelable("layer-message-id");

            if (intent.getAction().equals("com.layer.sdk.PUSH")) {
                AppLog.warn("LayerPushReceiver", "Received notification for: " + messageId + ", " + extras);
                // Both URIs are required, but only the conversation id is passed to the screen;
                // the message id is used only for logging.
                if (messageId == null) {
                    AppLog.debug("LayerPushReceiver", "No message to notify: " + extras);
                    return;
                }
                if (conversationId == null) {
                    AppLog.debug("LayerPushReceiver", "No conversation to notify: " + extras);
                    return;
                }

                // Android 8 and later post a notification only into a channel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                            new NotificationChannel("chat", context.getString(R.string.user_chat_header), NotificationManager.IMPORTANCE_DEFAULT));
                }
                // The channel id passed here must match the channel created above. The light
                // blinks 100 ms on and 1900 ms off, and auto-cancel removes the notification once
                // it is tapped.
                NotificationCompat.Builder b = new NotificationCompat.Builder(context, "chat")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(payload.getText())
                        .setAutoCancel(true)
                        .setLights(context.getResources().getColor(R.color.atlas_text_white), 100, 1900)
                        .setPriority(0).setDefaults(3);

                AppLog.info("LayerPushReceiver", "Open conversation: " + conversationId + ", message: " + messageId);
                Intent cvIntent = new Intent(context, ConversationActivity_.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if the conversation activity is already in the
                // task, the activities above it are closed and that activity receives the intent.
                cvIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cvIntent.putExtra("io.cynevel.intent.conversation.id", conversationId);
                // FLAG_CANCEL_CURRENT with the fixed request code 0 replaces any earlier pending
                // intent, so the extra always holds the latest conversation id.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, cvIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                // The notification is posted under the fixed id 1, so each new push replaces the
                // previous chat notification instead of stacking beside it.
                b.setContentIntent(pIntent);
                // Get NotificationManager from Android
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Pass the Notification to the NotificationManager:
                mNotificationManager.notify(1, b.build());
            } else {
                // We ignore this intent!
                AppLog.debug("LayerPushReceiver", "Got unknown intent action: " + intent.getAction());
            }
        }
    }
}
