/*
 * Records a finished download in the audio cache map and reports the outcome. On a SET_DOWNLOADED
 * request it checks three string extras (remote filename, key, local path), loads the map stored
 * under the remote filename, marks the key as cached and DOWNLOADED at the local path, and saves
 * the map back. Each outcome goes out as a local ERROR, CANCELLED or SAVED broadcast that carries
 * the request's extras. onStartCommand runs on the main thread before the request reaches
 * onHandleIntent on the worker thread. On Android O and later it puts the service in the
 * foreground, and for CANCEL it cancels whatever token downloadTask holds.
 */
package com.RalveRex.NewProjectMedia;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
    /**
     * Must match in both places it is used: creating the channel in onCreate and building the
     * notification in onStartCommand.
     */
    private static String channelId = "audio_cache";
    /**
     * A resource id is reused as the notification id; the same value goes to startForeground.
     */
    private static int notificationId = R.id.audio_cache_save_notification;
    /**
     * Token of the load or save now running, or null. It is set before each call so that a CANCEL
     * arriving in onStartCommand can reach it.
     */
    private CancellationToken downloadTask;
    // Indicates if the service is running as a foreground service
    private boolean isForeground;
    // Local broadcaster for status updates
    private LocalBroadcastManager broadcaster;

    /**
     * The name passed to IntentService names its worker thread.
     */
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * Copies the request's extras so receivers can tell which key or file was cancelled.
     */
    private void broadcastCancelled(Intent intent) {
        Intent messageIntent = new Intent();
        messageIntent.setAction(
                "com.RalveRex.NewProjectMedia.AudioCacheUpdater.broadcast.CANCELLED");
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            messageIntent.putExtras(intent.getExtras());
        }

        broadcaster.sendBroadcast(messageIntent);
    }

    /**
     * Same shape as broadcastCancelled, but with the ERROR action, for missing extras and I/O
     * failures.
     */
    private void broadcastError(Intent intent) {
        Intent messageIntent = new Intent();
        messageIntent.setAction(
                "com.RalveRex.NewProjectMedia.AudioCacheUpdater.broadcast.ERROR");
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            messageIntent.putExtras(intent.getExtras());
        }

        broadcaster.sendBroadcast(messageIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Get the LocalBroadcastManager instance to send status broadcasts
        broadcaster = LocalBroadcastManager.getInstance(this);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; on older versions the notification in
        // onStartCommand is never built either.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId,
                            getString(R.string.audio_manager_notification_channel),
                            NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Stops a load or save that is still running and removes the foreground notification if
        // the service is torn down mid-request.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The labelled block lets every failure break out to the shared foreground cleanup at the
        // end of the method instead of returning.
        handling:
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.RalveRex.NewProjectMedia.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                final String remoteFilename =
                        intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.AUDIO_CACHE_FILENAME");
                // A null or empty extra counts as a bad request: ERROR is broadcast and nothing is
                // loaded or saved. The same holds for key and path below.
                if (remoteFilename == null || remoteFilename.length() <= 0) {
                    broadcastError(intent);
                    break handling;
                }

                final String key = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.KEY");
                if (key == null || key.length() <= 0) {
                    broadcastError(intent);
                    break handling;
                }

                final String localPath = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.PATH");
                if (localPath == null || localPath.length() <= 0) {
                    broadcastError(intent);
                    break handling;
                }

                // Load the existing cache map before updating it
                AudioCacheMap audioCacheMap = new AudioCacheMap();
                // The token is published in downloadTask before load starts, so a CANCEL handled
                // on the main thread can flag it while the load runs.
                final CancellationToken loadToken = new CancellationToken();
                downloadTask = loadToken;
                // A FileNotFoundException lets the update go on using the map as constructed; any
                // other IOException broadcasts ERROR and stops.
                try {
                    audioCacheMap.load(this, remoteFilename, loadToken);
                    // Cancellation is found by checking the token after load returns, not through
                    // an exception.
                    if (loadToken.isCancelled()) {
                        broadcastCancelled(intent);
                        downloadTask = null;
                        break handling;
                    }

                    downloadTask = null;
                } catch (FileNotFoundException ignore) {
                    // a missing cache file is not an error
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(intent);
                    downloadTask = null;
                    break handling;
                }

                // These three calls form the entry for key. An entry already loaded for that key
                // is overwritten.
                audioCacheMap.setPath(key, localPath);
                audioCacheMap.setCached(key, true);
                audioCacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);

                if (remoteFilename != null && remoteFilename.length() > 0) {
                    final CancellationToken saveToken = new CancellationToken();
                    downloadTask = saveToken;
                    try {
                        // Writes the map back under the same remoteFilename it was read from, with
                        // a fresh token so the save can also be cancelled.
                        audioCacheMap.save(this, remoteFilename, saveToken);
                        if (saveToken.isCancelled()) {
                            broadcastCancelled(intent);
                            break handling;
                        }

                        downloadTask = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        broadcastError(intent);
                        break handling;
                    }
                }

                // Reached only when load and save both finished without cancellation or error.
                Intent messageIntent = new Intent();
                messageIntent.setAction(
                        "com.RalveRex.NewProjectMedia.AudioCacheUpdater.broadcast.SAVED");
                messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    messageIntent.putExtras(intent.getExtras());
                }

                broadcaster.sendBroadcast(messageIntent);
            } else if ("com.RalveRex.NewProjectMedia.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }

        // Every break from the labelled block lands here, so the foreground notification is
        // dropped on success, error and cancel alike.
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips both the foreground setup and the cancel check; super is still
        // called.
        if (intent != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Show notification while doing long running task in the background
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(getApplicationContext(), channelId)
                                .setContentTitle(getString(R.string.audio_notification_saving))
                                .setContentText("")
                                .setCategory(Notification.CATEGORY_SERVICE)
                                .setSmallIcon(R.drawable.ic_save_white_24dp)
                                .setShowWhen(false);
                Notification notification = builder.build();

                // Put the service in the foreground
                isForeground = true;
                startForeground(notificationId, notification);
            }

            String action = intent.getAction();
            // CANCEL has to be handled here because the worker thread may be busy with an earlier
            // request. The CANCEL intent is still queued by super and later does nothing in
            // onHandleIntent.
            if (action != null && action.equals("com.RalveRex.NewProjectMedia.AudioCacheUpdater.action.CANCEL")) {
                if (downloadTask != null) {
                    downloadTask.cancel();
                }

                stopForeground(true);
                isForeground = false;
                stopSelf();
            }
        }

        // The IntentService superclass queues the intent, and the worker thread then passes it to
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
