/*
 * Turns each incoming data message into a notification that opens PostActivity, and uploads
 * refreshed messaging tokens. The title and body become the notification text. Subject, chapter
 * and topic are passed to the activity as the extras moduleName, chapterName and topicName. A new
 * token is written to fcm_tokens/<uid>/token in the Realtime Database, but only while a user is
 * signed in.
 */
package com.jalnenor.dnote.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalnenor.dnote.R;
import com.jalnenor.dnote.activities.PostActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class DnoteFirebaseMessageService extends FirebaseMessagingService {

    private static final String TAG = "DnoteFirebaseMessage";
    private NotificationManagerCompat notificationManagerCompat;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        notificationManagerCompat = NotificationManagerCompat.from(this);

        // Only the data payload is read. Any missing key gives null, which is passed on as is to
        // the notification or the extra.
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("body");
        String moduleName = data.get("subject");
        String chapterName = data.get("chapter");
        String topicName = data.get("topic");

        Intent intent = new Intent(getApplicationContext(), PostActivity.class);
        intent.putExtra("moduleName", moduleName);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("topicName", topicName);
        // One random id serves as both the PendingIntent request code and the notification id, so
        // each message gets its own notification and its own intent extras. If two ids collided,
        // the later message would replace the earlier notification, and FLAG_UPDATE_CURRENT would
        // overwrite its extras.
        int notifyId = new Random().nextInt();
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android 8.0 and later, the channel's importance, sound and lights take precedence
        // over the priority and defaults set on this builder.
        Notification notification = new NotificationCompat.Builder(this, Constants.DOUBT_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_icon_letters)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setColor(Color.rgb(44,49,91))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS |
                        NotificationCompat.DEFAULT_VIBRATE)
                .build();

        notificationManagerCompat.notify(notifyId, notification);

    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Log.d(TAG, "onNewToken");
        sendRegistrationToServer(s);
    }

    /**
     * With no signed-in user this method stores nothing, so a token issued before sign-in is not
     * saved here. Success and failure are only logged, and there is no retry.
     */
    private void sendRegistrationToServer(String s) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            String userId = user.getUid();
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();

            reference.child("fcm_tokens").child(userId).child("token")
                    .setValue(s).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    Log.d(TAG, "onSuccess: FCM_TOKEN: true");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "onFailure: FCM_TOKEN: " + e.getMessage());
                }
            });
        }
    }
}
