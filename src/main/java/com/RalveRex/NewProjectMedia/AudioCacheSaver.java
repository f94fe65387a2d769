/*
 * Runs as an IntentService, so saves are handled one at a time on a worker thread. A caller first
 * registers a map with AudioCacheService and then starts this service with the FILENAME extra. On
 * API 26 or later, onStartCommand first moves the service to the foreground. onHandleIntent then
 * looks up the map, writes it with a cancellation token and broadcasts the outcome. onDestroy
 * cancels a save that is still running and removes the notification.
 */
package com.RalveRex.NewProjectMedia;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the audio cache map that AudioCacheService registered under a file name, on a worker
 * thread in the foreground; reports SAVED, CANCELLED or ERROR through local broadcasts that carry
 * the request extras.
 */
public class AudioCacheSaver extends IntentService {
    private static String channelId = "audio_cache";
    private static int notificationId = R.id.audio_cache_save_notification;
    /**
     * Holds the token of the save in progress. The worker thread sets it, while onDestroy, on the
     * main thread, reads it to cancel.
     */
    private CancellationToken saveTask;
    private LocalBroadcastManager broadcaster;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    private void broadcast(String name, Intent intent) {
        Intent messageIntent = new Intent();
        messageIntent.setAction("com.RalveRex.NewProjectMedia.AudioCacheSaver.broadcast." + name);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The request extras, including FILENAME, are copied into the reply, so a receiver can
        // tell which save the reply is about.
        messageIntent.putExtras(intent.getExtras());
        broadcaster.sendBroadcast(messageIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        // Notification channels exist only from API 26 on. This one has low importance, stays
        // hidden on the lock screen and has no badge, lights or vibration.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }
        // Passing true also removes the saving notification when the service ends.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so it enters the foreground at once.
        if (intent != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Only a started intent brings the service to the foreground. A null intent skips this
            // step and is then ignored by onHandleIntent.
            startForeground(notificationId, new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setContentTitle(getString(R.string.audio_notification_saving))
                    .setContentText("")
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_save_white_24dp)
                    .setShowWhen(false).build());
        }
        // Super queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FILENAME");
        // Null when nothing is registered under this name. That case is reported as ERROR without
        // writing anything.
        AudioCacheMap cacheMap = AudioCacheService.getCacheMap(fileName);
        if (cacheMap == null) {
            broadcast("ERROR", intent);
            return;
        }

        // The token is kept in the field so that onDestroy can cancel the save while it runs.
        CancellationToken token = saveTask = new CancellationToken();
        try {
            cacheMap.save(this, fileName, token);
        } catch (IOException e) {
            e.printStackTrace();
            broadcast("ERROR", intent);
            return;
        } finally {
            // The field is cleared in the finally block, so a later onDestroy does not cancel a
            // token that has already finished.
            saveTask = null;
        }
        // Once cancelled, save stops adding entries but still closes the JSON array. The file then
        // holds a partial list, and the reply is CANCELLED.
        broadcast(token.isCancelled() ? "CANCELLED" : "SAVED", intent);
    }
}
