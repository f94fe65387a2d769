package com.RalveRex.NewProjectMedia;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads a saved audio cache map on a worker thread, registers it with AudioCacheService under its
 * file name and reports LOADED, FILE_NOT_FOUND, CANCELLED or ERROR through local broadcasts that
 * carry the request extras.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * Set only while a load runs, so onDestroy has something to cancel.
     */
    private CancellationToken loadTask;
    private LocalBroadcastManager broadcaster;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    private void broadcast(String name, Intent intent) {
        Intent messageIntent = new Intent();
        messageIntent.setAction("com.RalveRex.NewProjectMedia.AudioCacheLoader.broadcast." + name);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The request's extras are copied so receivers can match the reply to its file name.
        messageIntent.putExtras(intent.getExtras());
        broadcaster.sendBroadcast(messageIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A load still running when the service is stopped is cancelled.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FILENAME");
        // A missing or empty name is reported as ERROR without attempting a load.
        if (fileName == null || fileName.length() == 0) {
            broadcast("ERROR", intent);
            return;
        }

        AudioCacheMap cacheMap = new AudioCacheMap();
        // A fresh token per request. IntentService handles intents one at a time on one worker
        // thread.
        CancellationToken token = loadTask = new CancellationToken();
        try {
            cacheMap.load(this, fileName, token);
        } catch (FileNotFoundException e) {
            broadcast("FILE_NOT_FOUND", intent);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            broadcast("ERROR", intent);
            return;
        } finally {
            // Cleared on every path so onDestroy never cancels a load that has already finished.
            loadTask = null;
        }

        // A map that was only partly read is never registered.
        if (token.isCancelled()) {
            broadcast("CANCELLED", intent);
            return;
        }

        // Registered before LOADED is sent, because the service's LOADED handler looks it up.
        AudioCacheService.registerCacheMap(fileName, cacheMap);
        broadcast("LOADED", intent);
    }
}
