/*
 * Runs as an Android service that keeps an audio cache map for the current cache file, starts
 * downloads for items that are missing, and stores and reloads those maps through separate loader,
 * saver and updater services. Callers, bound or sending start intents, choose the file with
 * setCurrentFile, which saves the old map and then reuses or loads the new one; download and
 * delete requests change item states in that live map. Worker services reply over
 * LocalBroadcastManager to four inner receivers, which update states, the pending set and
 * timestamps, and rebroadcast AudioCache events for the rest of the app. A public static registry
 * holds maps by file name. A foreground counter keeps the download notification up while work
 * runs, and lastChangeTime against lastSaveTime decides whether a save is needed.
 */
package com.RalveRex.NewProjectMedia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheController {
    /**
     * Capacity given to the maps built in onCreate and setCurrentCache; the cacheMap field
     * initializer passes the same value as a literal, so changing one means changing both.
     */
    static int defaultCacheSize() {
        return 1024;
    }
    LocalBroadcastManager broadcastManager;
    /**
     * Cache file that the live cacheMap belongs to; empty until setCurrentFile runs. It is written
     * into each download intent so a reply can be matched to the cache that asked for it.
     */
    private String currentFileName = "";
    /**
     * File name whose load waits for the running save; each saver reply loads it and clears it,
     * and loadFile clears it when it starts that load itself.
     */
    private String queuedFileName = "";
    /**
     * Name given to the loader now running; loadFile refuses to start the same name again until a
     * loader reply for that name frees it.
     */
    private String loadingFileName;
    /**
     * Name given to the saver now running; startSaving refuses a second save of the same name
     * until a saver reply for it clears this.
     */
    private String savingFileName;
    /**
     * Millisecond timestamps: lastChangeTime moves on each status change or merge, saveStartTime
     * when a save is sent off, and lastSaveTime takes saveStartTime once that save is confirmed.
     */
    private long lastSaveTime;
    private long lastChangeTime;
    private long saveStartTime;


    /**
     * Each receiver is null when not registered; onCreate checks this to avoid registering twice
     * and onDestroy to unregister only what is there.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Number of startDownload calls not yet matched by decrementForeground; the notification stays
     * while this is above zero.
     */
    private int foregroundCount;

    /**
     * Source URIs handed to FileDownloader and not yet finished; kept null whenever empty, so
     * every reader checks for null first.
     */
    private Set<String> pendingDownloads;

    /**
     * Static, so it outlives a single service instance; created lazily by registerCacheMap and
     * readable by any caller through getCacheMap.
     */
    private static Map<String, AudioCacheMap> audioCacheMaps;

    /**
     * Counts one more holder even when the service is already in the foreground; startForeground
     * with the same id just replaces the shown notification. Each call must be balanced by one
     * decrementForeground.
     */
    private void startForegroundNotification(Notification notification) {
        ++this.foregroundCount;
        this.startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Hands a finished download that belongs to another cache file to AudioCacheUpdater so that
     * file's map can record it. Nothing is sent unless the cache name, the URI and the path are
     * all non-empty.
     */
    private static void broadcastSetDownloaded(AudioCacheService service, String cacheFileName,
                                               String fromUri, String toPath, Intent intent) {
        if (cacheFileName != null && !cacheFileName.isEmpty()) {
            if (fromUri != null && !fromUri.isEmpty()) {
                if (toPath != null && !toPath.isEmpty()) {
                    Intent serviceIntent = new Intent("com.RalveRex.NewProjectMedia.AudioCacheUpdater.action" +
                            ".SET_DOWNLOADED",
                            null, service.getApplicationContext(), AudioCacheUpdater.class);

                    // The downloader's extras, such as the autoplay flag and intent, are copied
                    // first so the updater can return them in its SAVED reply; the three puts
                    // below then override any keys of the same name.
                    if (intent != null) {
                        serviceIntent.putExtras(intent.getExtras());
                    }

                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUDIO_CACHE_FILENAME",
                            cacheFileName);
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.KEY", fromUri);
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.PATH", toPath);

                    // ContextCompat calls startForegroundService on API 26 and later and plain
                    // startService before that.
                    ContextCompat.startForegroundService(service, serviceIntent);
                }
            }
        }
    }

    /**
     * A null map removes the entry, which also keeps null out of the ConcurrentHashMap, since it
     * rejects null values. A null or empty name is ignored.
     */
    public static void registerCacheMap(String fileName, AudioCacheMap cacheMap) {
        if (fileName != null && fileName.length() > 0) {
            if (audioCacheMaps == null) {
                audioCacheMaps = new ConcurrentHashMap<>();
            }

            if (audioCacheMaps != null) {
                if (cacheMap != null) {
                    audioCacheMaps.put(fileName, cacheMap);
                } else {
                    audioCacheMaps.remove(fileName);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, before the registry exists, or when nothing is
     * registered under the name.
     */
    public static AudioCacheMap getCacheMap(String fileName) {
        AudioCacheMap cacheMap = null;
        if (fileName != null && fileName.length() > 0 && audioCacheMaps != null) {
            cacheMap = audioCacheMaps.get(fileName);
        }

        return cacheMap;
    }

    /**
     * Stores a notfound_<fileName> flag in this service's private preferences; loadAndMerge reads
     * it and skips that name afterwards. apply writes the change in the background.
     */
    private static void markNotFound(Context context, String fileName) {
        if (fileName != null && fileName.length() > 0) {
            SharedPreferences settings = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + fileName, true);
                    editor.apply();
                }
            }
        }
    }

    private void startSaving(String fileName, AudioCacheMap cacheMap) {
        // A second request for the name already being saved does nothing until a saver reply
        // clears savingFileName.
        if (fileName != null && fileName.length() > 0 && cacheMap != null && !fileName.equals(this.savingFileName)) {
            Intent serviceIntent = new Intent(this, AudioCacheSaver.class);
            // The map is registered under the same name the intent carries, so it can be found by
            // that name through getCacheMap.
            AudioCacheService.registerCacheMap(fileName, cacheMap);
            serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FILENAME", fileName);
            this.savingFileName = fileName;
            // Taken just before the saver starts, so a SAVED reply marks as stored only the
            // changes made before this moment.
            this.saveStartTime = System.currentTimeMillis();
            ContextCompat.startForegroundService(this, serviceIntent);
        }
    }

    /**
     * Makes fileName the current cache. If no map is registered for it yet, a fresh map is created
     * and registered right away, taking over the previous map's entries when isNew is set, and a
     * load is started to fill it. If a map already exists,
     * it takes over this service's listeners, and when isNew is set the previous live map's
     * entries are merged into it so items added before the load completed are kept.
     */
    private void setCurrentCache(String fileName, boolean isNew) {
        AudioCacheMap cacheMap = AudioCacheService.getCacheMap(fileName);
        if (cacheMap == null) {
            // The new map is registered before the load starts so that the LOADED handler and
            // setProgress calls in between have a map to work on.
            AudioCacheMap previousMap = this.cacheMap;
            // The new map gets this service's listeners from the start, so status changes during
            // the load reach cacheStatusListener and move lastChangeTime.
            this.cacheMap = new AudioCacheMap(AudioCacheService.defaultCacheSize(), this.cacheListener);
            this.cacheMap.statusListener = this.cacheStatusListener;
            if (isNew && previousMap != null) {
                this.cacheMap.mergeFrom(previousMap);
            }
            AudioCacheService.registerCacheMap(fileName, this.cacheMap);
            // loadFile does nothing if this name is already loading; the LOADED reply comes back
            // through AudioCacheLoaderReceiver.
            this.loadFile(fileName);
        } else {
            // A registered map may carry other listeners, or none after an onDestroy; rebinding
            // sends its events to this instance.
            cacheMap.cacheListener = this.cacheListener;
            cacheMap.statusListener = this.cacheStatusListener;
            // The identity check stops a map from being merged into itself when it is already the
            // live one.
            if (isNew && this.cacheMap != null && cacheMap != this.cacheMap) {
                cacheMap.mergeFrom(this.cacheMap);
            }

            this.cacheMap = cacheMap;
        }

        this.currentFileName = fileName;
    }

    // Merges a loaded cache into the current one, then deletes its file and forgets it.
    static boolean mergeCacheMap(AudioCacheService service, String fileName) {
        boolean result = false;
        // The current file's own name is refused: merging it would fold the live map into itself
        // and then delete the current file and flag it as not found.
        if (fileName != null && fileName.length() > 0 && !fileName.equals(service.currentFileName)) {
            AudioCacheMap cacheMap = AudioCacheService.getCacheMap(fileName);
            if (cacheMap != null) {
                result = true;
                if (cacheMap != null) {
                    // The loaded map takes this service's listeners, absorbs the live map's
                    // entries, becomes the live map and is registered under currentFileName, so
                    // the next save writes the combined entries to the current file.
                    cacheMap.cacheListener = service.cacheListener;
                    cacheMap.statusListener = service.cacheStatusListener;
                    if (cacheMap != service.cacheMap && service.cacheMap != null) {
                        cacheMap.mergeFrom(service.cacheMap);
                    }

                    service.cacheMap = cacheMap;
                    AudioCacheService.registerCacheMap(service.currentFileName, service.cacheMap);
                }

                // getFileStreamPath resolves the name in the app's private files folder; the
                // merged-away file is deleted in the background and the result is ignored.
                File file = service.getFileStreamPath(fileName);
                final String filePath = file.getAbsolutePath();
                if (file.exists()) {
                    (new FileDeleteTask(new FileDeleteTask.DeleteListener() {
                        @Override
                        public final void onDeleted(boolean success) {
                        }
                    })).execute(filePath);
                }

                // Example: with current file "main", merging "old" leaves one map holding both
                // sets of entries registered as "main"; "old" leaves the registry, its file is
                // being deleted, and loadAndMerge("old") then does nothing.
                AudioCacheService.markNotFound(service, fileName);
                if (fileName != null && fileName.length() > 0 && audioCacheMaps != null) {
                    audioCacheMaps.remove(fileName);
                }
            }
        }

        return result;
    }

    /**
     * Saves the live map under currentFileName only when hasChanges is true; startSaving also
     * drops the request while currentFileName is empty.
     */
    private void saveIfChanged() {
        if (this.hasChanges()) {
            this.startSaving(this.currentFileName, this.cacheMap);
        }

    }

    /**
     * Sent when startDownload finds the file already on disk, in place of a download.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.RalveRex.NewProjectMedia.AudioCache.broadcast.ALREADY_IN_CACHE");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.TO_PATH", toPath);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Example: a save started at t=1000 and confirmed later sets lastSaveTime to 1000; a status
     * change at t=1500 during the save leaves 1500 > 1000, so this stays true and the next
     * saveIfChanged writes again.
     */
    private boolean hasChanges() {
        return this.lastChangeTime > this.lastSaveTime;
    }

    /**
     * Built once and kept, so each PROGRESS update reuses it; "audio_cache" must match the channel
     * id made in onCreate, and setOnlyAlertOnce keeps frequent progress updates from alerting
     * again.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (this.notificationBuilder == null) {
            this.notificationBuilder = (new NotificationCompat.Builder(this.getApplicationContext(), "audio_cache"))
                    .setContentTitle(this.getString(R.string.status_downloading)).setCategory("service")
                    .setSmallIcon(android.R.drawable.stat_sys_download).setTicker("").setOnlyAlertOnce(true)
                    .setOngoing(true).setShowWhen(false);
        }

        return this.notificationBuilder;
    }

    /**
     * The set goes back to null once empty, keeping the null-means-none rule that isPending and
     * addPendingDownload rely on. Removing a URI that is not present changes nothing.
     */
    static void removePendingDownload(AudioCacheService service, String fromUri) {
        if (service.pendingDownloads != null) {
            service.pendingDownloads.remove(fromUri);
            if (service.pendingDownloads.isEmpty()) {
                service.pendingDownloads = null;
            }
        }

    }

    /**
     * Each startDownload call raises foregroundCount by one, and each finished, cancelled or
     * failed pending download, or a call that starts none, lowers it by one. When it reaches zero the counter is clamped there,
     * any unsaved changes are written, and the notification is removed. With two downloads
     * running, the first completion brings the count to 1 and keeps the service in the foreground;
     * the second brings it to 0 and stops it.
     */
    static void decrementForeground(AudioCacheService service) {
        --service.foregroundCount;
        if (service.foregroundCount <= 0) {
            // Clamping absorbs extra calls, such as a DOWNLOADED for the current cache whose URI
            // was never pending; without it a negative count would leave the next startDownload at
            // 0 instead of 1.
            service.foregroundCount = 0;
            // Unsaved changes are written before the service leaves the foreground.
            service.saveIfChanged();
            service.stopForeground(true);
        }

    }

    /**
     * Returns the part after the last separator: "/a/b/song.mp3" gives "song.mp3", "name" gives
     * "name", and null gives "".
     */
    static String toBaseName(String path) {
        String name = "";
        if (path != null) {
            name = path;
            int index = path.lastIndexOf('/');
            // Backslash is searched only when there is no slash, so "a\b\c" gives "c" while
            // "a/b\c" gives "b\c".
            if (index < 0) {
                index = path.lastIndexOf('\\');
            }

            if (index >= 0) {
                name = path.substring(index + 1);
            }
        }

        return name;
    }

    /**
     * Saves the live map under the given name, which differs from currentFileName when SAVE_CACHE
     * names another file.
     */
    private void startSavingCurrent(String fileName) {
        this.startSaving(fileName, this.cacheMap);
    }

    /**
     * ArraySet keeps one entry per URI, so the DOWNLOADING handler adding a URI that startDownload
     * already added is harmless.
     */
    private void addPendingDownload(String fromUri) {
        if (this.pendingDownloads == null) {
            this.pendingDownloads = new ArraySet<>();
        }

        this.pendingDownloads.add(fromUri);
    }

    /**
     * Starts a plain, non-merge load; the reply is handled by AudioCacheLoaderReceiver, which
     * applies a LOADED result only while the name is still currentFileName. A repeat call for the
     * name already loading is ignored.
     */
    final void loadFile(String fileName) {
        if (fileName != null && fileName.length() > 0 && !fileName.equals(this.loadingFileName)) {
            Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
            serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FILENAME", fileName);
            this.loadingFileName = fileName;
            this.startService(serviceIntent);
            // This load is started directly, so clearing the name stops a later saver reply from
            // starting it a second time.
            if (fileName.equals(this.queuedFileName)) {
                this.queuedFileName = "";
            }

        }
    }

    /**
     * This setter and the two below forward to the live map and do nothing once onDestroy has set
     * cacheMap to null.
     */
    public final void setProgress(String fromUri, int length) {
        if (this.cacheMap != null) {
            this.cacheMap.setProgress(fromUri, length);
        }

    }

    public final void setProgress(String fromUri, int length, CacheItem.CacheState state) {
        if (this.cacheMap != null) {
            this.cacheMap.setProgress(fromUri, length, state);
        }

    }

    public final void setState(String fromUri, CacheItem.CacheState state) {
        if (this.cacheMap != null) {
            this.cacheMap.setState(fromUri, state);
        }

    }

    /**
     * For a URI that finished in another cache this can go out twice: once from
     * FileDownloaderReceiver and again from the updater's SAVED reply.
     */
    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.RalveRex.NewProjectMedia.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.TO_PATH", toPath);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * isSaved becomes the map's cached flag for the URI.
     */
    public final void setSaved(String fromUri, boolean isSaved) {
        if (this.cacheMap != null) {
            this.cacheMap.setCached(fromUri, isSaved);
        }

    }

    /**
     * Returns true when the URI is already pending, already on disk, or handed to FileDownloader;
     * false when there is no live map, the URI is null or empty, or caching is off. Only the
     * hand-off path leaves foregroundCount raised; each other path lowers it again before
     * returning.
     */
    public final boolean startDownload(String fromUri, boolean overwrite, boolean autoPlay,
                                       PendingIntent autoPlayIntent) {
        // A pending URI returns before raising foregroundCount, since its earlier call still holds
        // one count.
        if (this.isPending(fromUri)) {
            return true;
        } else {
            // The notification goes up before the checks below, so each early exit must call
            // decrementForeground to balance it.
            this.startForegroundNotification(this.getNotificationBuilder().setContentText("").build());
            if (this.cacheMap != null && fromUri != null && fromUri.length() > 0) {
                // A cached entry counts only while its file still exists; if the file is gone the
                // request falls through to a fresh download. With overwrite set this check is
                // skipped.
                if (!overwrite && this.cacheMap.isCached(fromUri)) {
                    String toPath = this.cacheMap.getCachedPath(fromUri);
                    File file = new File(toPath);
                    if (file.exists()) {
                        this.cacheMap.setState(fromUri, CacheItem.CacheState.READY);
                        this.broadcastAlreadyInCache(fromUri, toPath);
                        AudioCacheService.decrementForeground(this);
                        return true;
                    }
                }

                if (!CacheSettings.isCacheEnabled()) {
                    AudioCacheService.decrementForeground(this);
                    return false;
                } else {
                    // State becomes QUEUED, the cache folder is created, and a new path is stored;
                    // the path sent below is read back from the map so the downloader writes
                    // exactly where the map points.
                    this.cacheMap.setState(fromUri, CacheItem.CacheState.QUEUED);
                    (new File(this.cacheMap.getCacheDirectory())).mkdirs();
                    String toPath = this.cacheMap.generatePath(fromUri);
                    this.cacheMap.setPath(fromUri, toPath);
                    Intent serviceIntent = new Intent(this, FileDownloader.class);
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", fromUri);
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TO_PATH",
                            this.cacheMap.getCachedPath(fromUri));
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.ACCEPT_HEADER", "audio/*");
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY", autoPlay);
                    // Records which cache asked; if setCurrentFile switches files before the
                    // download ends, FileDownloaderReceiver treats the reply as non-current and
                    // forwards it with broadcastSetDownloaded.
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUDIO_CACHE_FILENAME",
                            this.currentFileName);
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TIMESTAMP", System
                            .currentTimeMillis());
                    if (autoPlayIntent != null) {
                        serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY_INTENT",
                                autoPlayIntent);
                    }

                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.OVERWRITE", false);
                    ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                    unacceptableMimeTypes.add("text/html");
                    serviceIntent.putStringArrayListExtra("com.RalveRex.NewProjectMedia.extra" +
                            ".UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                    this.startService(serviceIntent);
                    // Added after the downloader starts; the raised foreground count is released
                    // when a DOWNLOADED, CANCELLED or ERROR reply removes this URI.
                    this.addPendingDownload(fromUri);
                    return true;
                }
            } else {
                AudioCacheService.decrementForeground(this);
                return false;
            }
        }
    }

    public final boolean download(String fromUri) {
        // A plain request: no overwrite, no autoplay.
        return this.startDownload(fromUri, false, false, null);
    }

    public final void cancelDownload(String fromUri) {
        if (this.cacheMap != null && fromUri != null && fromUri.length() > 0) {
            CacheItem.CacheState currentState = this.cacheMap.getState(fromUri);
            // Only QUEUED or DOWNLOADING items are cancelled; the CANCELLED state and the
            // foreground release come later, when FileDownloader broadcasts CANCELLED.
            if (currentState == CacheItem.CacheState.QUEUED || currentState == CacheItem.CacheState.DOWNLOADING) {
                Intent serviceIntent = new Intent("com.RalveRex.NewProjectMedia.FileDownloader.action.CANCEL",
                        null, this.getApplicationContext(), FileDownloader.class);
                serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", fromUri);
                serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.TIMESTAMP", System
                        .currentTimeMillis());
                serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.AUDIO_CACHE_FILENAME",
                        this.currentFileName);
                this.startService(serviceIntent);
            }
        }

    }

    /**
     * Returns true once a cached URI is being handled with caching on, before the background
     * delete ends; its outcome comes later as a DELETED or ERROR broadcast. A missing file is
     * marked uncached at once with no broadcast, and an empty stored path returns true without
     * changing anything.
     */
    public final boolean deleteCache(final String fromUri) {
        boolean result = false;
        if (this.cacheMap != null && fromUri != null && fromUri.length() > 0 && CacheSettings.isCacheEnabled()
                && this.cacheMap.isCached(fromUri)) {
            result = true;
            final String filePath = this.cacheMap.getCachedPath(fromUri);
            if (filePath != null && filePath.length() > 0) {
                File file = new File(filePath);
                if (file.exists()) {
                    (new FileDeleteTask(new FileDeleteTask.DeleteListener() {
                        @Override
                        public final void onDeleted(boolean success) {
                            // Runs when the delete task finishes; only a successful delete clears
                            // the cached flag.
                            if (success) {
                                AudioCacheService.this.cacheMap.setCached(fromUri, false);
                                AudioCacheService.this.cacheMap.setState(fromUri, CacheItem.CacheState.READY);
                                AudioCacheService.this.broadcastDeleted(fromUri, filePath);
                            } else {
                                AudioCacheService.this.broadcastErrorMessage(fromUri,
                                        AudioCacheService.this.getString(R.string.unable_to_delete_file,
                                                new Object[]{filePath}));
                            }

                        }
                    })).execute(filePath);
                } else {
                    this.cacheMap.setCached(fromUri, false);
                    this.cacheMap.setState(fromUri, CacheItem.CacheState.READY);
                }
            }
        }

        return result;
    }

    public final CacheItem getCacheItem(String fromUri) {
        // Falls back to CacheItem.empty() when there is no live map.
        return this.cacheMap != null ? this.cacheMap.getItem(fromUri) : CacheItem.empty();
    }

    /**
     * The playback position saved for the item, 0 when there is none.
     */
    public final int getCachedPosition(String fromUri) {
        // With a live map the position comes straight from getItem for that URI.
        return this.cacheMap != null ? this.cacheMap.getItem(fromUri).position : 0;
    }

    public final boolean hasItem(String fromUri) {
        return this.cacheMap != null ? this.cacheMap.hasItem(fromUri) : false;
    }

    public final String getCacheDirectory() {
        return this.cacheMap != null ? this.cacheMap.getCacheDirectory() : "";
    }

    public final boolean isCached(String fromUri) {
        return this.cacheMap != null ? this.cacheMap.isCached(fromUri) : false;
    }

    /**
     * The full path of a cache file; a relative name is taken inside the cache folder.
     */
    public final String getCacheFilePath(String fileName) {
        // Example: with a cache folder of "/x/cache", "song.mp3" becomes "/x/cache/song.mp3",
        // while "/y/song.mp3" is returned as it is.
        File file = new File(fileName);
        return file.isAbsolute() ? fileName : new File(getCacheDirectory(), fileName).getPath();
    }

    public final String getCachedPath(String fromUri) {
        return this.cacheMap != null ? this.cacheMap.getCachedPath(fromUri) : "";
    }

    public final String getCacheValue(String key) {
        return this.cacheMap != null ? this.cacheMap.getValue(key) : "";
    }

    /**
     * Sent after both plain loads and merges.
     */
    final void broadcastLoaded(String fileName) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.RalveRex.NewProjectMedia.AudioCache.broadcast.LOADED");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Used for both load and save cancellations, with only the file name attached.
     */
    final void broadcastCancelled(String fileName) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.RalveRex.NewProjectMedia.AudioCache.broadcast.CANCELLED");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Declared above the cacheMap field because field initializers run in source order; the map's
     * initializer would otherwise receive null.
     */
    private AudioCacheMap.CacheListener cacheListener = new AudioCacheMap.CacheListener() {
        @Override
        public final void onDeleteResult(String fromUri, String toPath, boolean success) {
            if (success) {
                AudioCacheService.this.broadcastDeleted(fromUri, toPath);
            } else {
                AudioCacheService.this.broadcastErrorMessage(fromUri, AudioCacheService.this.getString(R.string
                        .unable_to_delete_file, new Object[]{toPath}));
            }

        }
    };
    /**
     * Exists before onCreate, which replaces it only when it is null or EMPTY_MAP. Its
     * statusListener is set in onCreate because cacheStatusListener is initialized after this
     * line.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(1024, cacheListener);
    /**
     * Each status change stamps lastChangeTime, so hasChanges stays true until a save started
     * after it is confirmed; it then rebroadcasts STATUS_CHANGE with the enum name and passes the
     * change on to statusListener when one is set.
     */
    private StatusListener cacheStatusListener = new StatusListener() {
        @Override
        public final void onStatusChanged(String fromUri, CacheItem.CacheState newState) {
            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
            Intent broadcast = new Intent();
            broadcast.setAction("com.RalveRex.NewProjectMedia.AudioCache.broadcast.STATUS_CHANGE");
            broadcast.addCategory("android.intent.category.DEFAULT");
            broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.STATUS", newState.name());
            broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.FILE", fromUri);
            AudioCacheService.this.broadcastManager.sendBroadcast(broadcast);
            if (AudioCacheService.this.statusListener != null) {
                AudioCacheService.this.statusListener.onStatusChanged(fromUri, newState);
            }

        }
    };
    /**
     * Null unless set; cacheStatusListener checks it before each call.
     */
    private StatusListener statusListener;

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.RalveRex.NewProjectMedia.AudioCache.broadcast.DELETED");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.TO_PATH", toPath);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * A generic error with an empty FILE and no ERROR_MESSAGE, so receivers cannot tell which item
     * failed.
     */
    final void broadcastError() {
        Intent broadcast = new Intent();
        broadcast.setAction("com.RalveRex.NewProjectMedia.AudioCache.broadcast.ERROR");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.FILE", "");
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * fileName must be non-null. Names flagged as not found and the current file are skipped; the
     * loader is asked to merge and delete, its LOADED reply goes through mergeCacheMap, and
     * FILE_NOT_FOUND flags the name.
     */
    public final void loadAndMerge(String fileName) {
        if (fileName.length() > 0) {
            boolean notFound = false;
            if (fileName.length() > 0) {
                SharedPreferences settings = this.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (settings != null) {
                    notFound = settings.getBoolean("notfound_" + fileName, false);
                }
            }

            if (!notFound) {
                if (!fileName.equals(this.currentFileName)) {
                    Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.FILENAME", fileName);
                    serviceIntent.putExtra("com.RalveRex.NewProjectMedia.extra.MERGE_AND_DELETE", true);
                    this.startService(serviceIntent);
                }
            }
        }
    }

    /**
     * Callers here pass a source URI as the FILE value.
     */
    final void broadcastErrorMessage(String fileName, String message) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.RalveRex.NewProjectMedia.AudioCache.broadcast.ERROR");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.ERROR_MESSAGE", message);
        broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.FILE", fileName);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * fileName must be non-null; an empty name or the current name changes nothing.
     */
    public final void setCurrentFile(String fileName) {
        if (fileName.length() > 0) {
            if (this.cacheMap != null) {
                if (fileName.equals(this.currentFileName)) {
                    return;
                }

                // Leaving a named file: its map stays registered under the old name and is saved,
                // then setCurrentCache with isNew false reuses a map registered for the new name
                // or loads it, without carrying entries over.
                if (this.currentFileName != null && this.currentFileName.length() > 0) {
                    AudioCacheService.registerCacheMap(this.currentFileName, this.cacheMap);
                    this.startSavingCurrent(this.currentFileName);
                } else {
                    // With no file chosen yet, isNew is true, so entries gathered so far, such as
                    // downloads started before any file was set, are carried into the new file's
                    // map.
                    this.setCurrentCache(fileName, true);
                    return;
                }
            }

            // Also reached when cacheMap is null, so a fresh map is built or a registered one
            // reused without any merge.
            this.setCurrentCache(fileName, false);
        }

    }

    final boolean isPending(String fromUri) {
        // Safe to call with a null URI or before any download, since both give false.
        return this.pendingDownloads != null && fromUri != null && this.pendingDownloads.contains(fromUri);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder wrapping this service is returned for each bind.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind when a client binds again after all clients
        // have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.notificationManager = (NotificationManager) this.getSystemService("notification");
        // Channels exist only from API 26; this one is low importance, hidden on the lock screen,
        // and has no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", this
                    .getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }

        if (this.cacheMap == null || this.cacheMap == AudioCacheMap.EMPTY_MAP) {
            this.cacheMap = new AudioCacheMap(AudioCacheService.defaultCacheSize(), this.cacheListener);
        }

        // Attached here because cacheStatusListener did not exist yet when the field initializer
        // built the map.
        this.cacheMap.statusListener = this.cacheStatusListener;
        IntentFilter filter;
        if (this.downloaderReceiver == null) {
            filter = new IntentFilter("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new FileDownloaderReceiver();
            if (this.downloaderReceiver != null) {
                // LocalBroadcastManager delivers only broadcasts sent through it inside this app's
                // process.
                this.broadcastManager.registerReceiver(this.downloaderReceiver, filter);
            }
        }

        if (this.saverReceiver == null) {
            filter = new IntentFilter("com.RalveRex.NewProjectMedia.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.RalveRex.NewProjectMedia.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.RalveRex.NewProjectMedia.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheSaverReceiver();
            if (this.saverReceiver != null) {
                this.broadcastManager.registerReceiver(this.saverReceiver, filter);
                // Starts with no save in flight, so startSaving's guard compares against an empty
                // name.
                this.savingFileName = "";
            }
        }

        if (this.loaderReceiver == null) {
            filter = new IntentFilter("com.RalveRex.NewProjectMedia.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.RalveRex.NewProjectMedia.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.RalveRex.NewProjectMedia.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.RalveRex.NewProjectMedia.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            if (this.loaderReceiver != null) {
                this.broadcastManager.registerReceiver(this.loaderReceiver, filter);
                // Starts with no load in flight, for loadFile's guard.
                this.loadingFileName = "";
            }
        }

        if (this.updaterReceiver == null) {
            filter = new IntentFilter("com.RalveRex.NewProjectMedia.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.RalveRex.NewProjectMedia.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.RalveRex.NewProjectMedia.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.updaterReceiver = new AudioCacheUpdaterReceiver();
            if (this.updaterReceiver != null) {
                this.broadcastManager.registerReceiver(this.updaterReceiver, filter);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Receivers go first, so replies arriving after this point are dropped, including the
        // SAVED reply to the saveIfChanged call below.
        if (this.downloaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if (this.saverReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.savingFileName = "";
        }

        if (this.loaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loadingFileName = "";
        }

        if (this.updaterReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }

        this.saveIfChanged();
        if (this.cacheMap != null) {
            // The map may stay in the static registry after the service is gone, so its listeners
            // are detached to keep its callbacks from reaching this destroyed instance.
            this.cacheMap.statusListener = null;
            this.cacheMap.cacheListener = null;
        }

        this.cacheMap = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent and its action must be non-null; START_NOT_STICKY means Android will not recreate
        // the service after the process is killed unless another start request arrives.
        String action = intent.getAction();
        // START and SET_ITEM have empty branches: the request only makes sure the service is
        // created and running.
        if (action.equals("com.RalveRex.NewProjectMedia.AudioCache.action.START")) ;
        else if (action.equals("com.RalveRex.NewProjectMedia.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FILENAME");
            // A missing or empty FILENAME falls back to the current file.
            if ((fileName == null || fileName.length() == 0) && this.currentFileName != null && this
                    .currentFileName.length() > 0) {
                fileName = this.currentFileName;
            }

            boolean onlyIfChanged = intent.getBooleanExtra("com.RalveRex.NewProjectMedia.extra" +
                    ".ONLY_IF_CHANGED", false);
            // ONLY_IF_CHANGED returns before any saver is started when nothing changed since the
            // last confirmed save.
            if (onlyIfChanged && !this.hasChanges()) {
                return Service.START_NOT_STICKY;
            }

            // The live map is saved even when fileName names a file other than the current one.
            this.startSavingCurrent(fileName);
        } else if (action.equals("com.RalveRex.NewProjectMedia.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0) && this.currentFileName != null && this
                    .currentFileName.length() > 0) {
                fileName = this.currentFileName;
            }

            // loadFile ignores an empty name and one already loading.
            this.loadFile(fileName);
        } else if (action.equals("com.RalveRex.NewProjectMedia.AudioCache.action.SET_ITEM")) ;
        else if (action.equals("com.RalveRex.NewProjectMedia.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.RalveRex.NewProjectMedia.extra.OVERWRITE",
                    false);
            boolean autoPlay = intent.getBooleanExtra("com.RalveRex.NewProjectMedia.extra.AUTOPLAY",
                    false);
            PendingIntent autoPlayIntent = (PendingIntent) intent.getParcelableExtra("com.RalveRex" +
                    ".NewProjectMedia.extra.AUTOPLAY_INTENT");
            this.startDownload(fromUri, overwrite, autoPlay, autoPlayIntent);
        } else if (action.equals("com.RalveRex.NewProjectMedia.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI");
            this.deleteCache(fromUri);
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Handles replies from AudioCacheUpdater for downloads that broadcastSetDownloaded forwarded;
     * the URI arrives under KEY and the path under PATH.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.RalveRex.NewProjectMedia.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String fromUri = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    String toPath = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.PATH");
                    boolean autoPlay = intent.getBooleanExtra("com.RalveRex.NewProjectMedia.extra" +
                            ".AUTOPLAY", false);
                    if (autoPlay) {
                        PendingIntent autoPlayIntent = (PendingIntent) intent.getParcelableExtra("com" +
                                ".RalveRex.NewProjectMedia.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                // CanceledException means the target pending intent was cancelled;
                                // autoplay is then skipped without any notice.
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    // Only a URI still pending releases a foreground count; if
                    // FileDownloaderReceiver already removed it, the reply is rebroadcast without
                    // a second decrement.
                    if (AudioCacheService.this.isPending(fromUri)) {
                        AudioCacheService.removePendingDownload(AudioCacheService.this, fromUri);
                        AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                        AudioCacheService.decrementForeground(AudioCacheService.this);
                    } else {
                        AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                    }
                }

            } else if ("com.RalveRex.NewProjectMedia.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.KEY");
                // Cancelled or failed updates only clean up pending URIs; no broadcast is sent.
                if (fromUri != null && fromUri.length() > 0 && AudioCacheService.this.isPending(fromUri)) {
                    AudioCacheService.removePendingDownload(AudioCacheService.this, fromUri);
                    AudioCacheService.decrementForeground(AudioCacheService.this);
                }

            } else if ("com.RalveRex.NewProjectMedia.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.KEY");
                // Same cleanup as CANCELLED, for a failed update.
                if (fromUri != null && fromUri.length() > 0 && AudioCacheService.this.isPending(fromUri)) {
                    AudioCacheService.removePendingDownload(AudioCacheService.this, fromUri);
                    AudioCacheService.decrementForeground(AudioCacheService.this);
                }

            }
        }
    }

    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.RalveRex.NewProjectMedia.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.RalveRex.NewProjectMedia" +
                            ".extra.MERGE_AND_DELETE", false);
                    // Merge mode: mergeCacheMap returns false when the name is current or has no
                    // registered map, and then nothing is broadcast.
                    if (mergeAndDelete) {
                        if (AudioCacheService.mergeCacheMap(AudioCacheService.this, fileName)) {
                            // The merged entries count as unsaved, so the next saveIfChanged
                            // writes them.
                            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                            AudioCacheService.this.broadcastLoaded(fileName);
                        }
                    } else if (fileName.equals(AudioCacheService.this.currentFileName)) {
                        // setCurrentCache finds the map registered for this name and, when it is
                        // not the live map, merges in the live map's entries, which keeps items
                        // added while loading.
                        AudioCacheService.this.setCurrentCache(fileName, true);
                        if (fileName.equals(AudioCacheService.this.queuedFileName)) {
                            AudioCacheService.this.queuedFileName = "";
                        }

                        AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
                        AudioCacheService.this.broadcastLoaded(fileName);
                        // The loading slot is freed only after the map has been installed.
                        AudioCacheService.this.loadingFileName = "";
                    }
                }

            } else if ("com.RalveRex.NewProjectMedia.AudioCacheLoader.broadcast.CANCELLED".equals(action)
                    ) {
                String fileName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FILENAME");
                // Only a cancel for the load now running is reported and frees the slot.
                if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName)) {
                    AudioCacheService.this.broadcastCancelled(fileName);
                    AudioCacheService.this.loadingFileName = "";
                }

            } else {
                String fileName;
                if ("com.RalveRex.NewProjectMedia.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals
                        (action)) {
                    fileName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FILENAME");
                    boolean mergeAndDelete = intent.getBooleanExtra("com.RalveRex.NewProjectMedia" +
                            ".extra.MERGE_AND_DELETE", false);
                    // A merge source that does not exist is flagged so loadAndMerge will not ask
                    // again; no error is broadcast.
                    if (mergeAndDelete) {
                        AudioCacheService.markNotFound(AudioCacheService.this, fileName);
                    } else if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName)) {
                        AudioCacheService.this.broadcastError();
                        AudioCacheService.this.loadingFileName = "";
                    }

                } else if ("com.RalveRex.NewProjectMedia.AudioCacheLoader.broadcast.ERROR".equals
                        (action)) {
                    fileName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FILENAME");
                    boolean mergeAndDelete = intent.getBooleanExtra("com.RalveRex.NewProjectMedia" +
                            ".extra.MERGE_AND_DELETE", false);
                    // Errors in merge mode are ignored and leave no not-found flag, so a later
                    // loadAndMerge can try the same name again.
                    if (!mergeAndDelete && fileName != null && fileName.equals(AudioCacheService.this
                            .loadingFileName)) {
                        AudioCacheService.this.broadcastError();
                        AudioCacheService.this.loadingFileName = "";
                    }

                }
            }
        }
    }

    /**
     * Handles saver replies; every outcome frees the saving slot and then starts any queued load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.RalveRex.NewProjectMedia.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FILENAME");
                // Replies for a name other than savingFileName are ignored.
                if (fileName != null && fileName.equals(AudioCacheService.this.savingFileName)) {
                    // Taking saveStartTime instead of the current time keeps changes made during
                    // the save counted as unsaved; see hasChanges.
                    AudioCacheService.this.lastSaveTime = AudioCacheService.this.saveStartTime;
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.RalveRex.NewProjectMedia.AudioCache.broadcast.SAVED");
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.FILENAME", fileName);
                    AudioCacheService.this.broadcastManager.sendBroadcast(broadcast);
                    AudioCacheService.this.savingFileName = "";
                    // A queued load starts only after the save has ended, whether it succeeded or
                    // not.
                    if (AudioCacheService.this.queuedFileName != null && AudioCacheService.this.queuedFileName
                            .length() > 0) {
                        AudioCacheService.this.loadFile(AudioCacheService.this.queuedFileName);
                        AudioCacheService.this.queuedFileName = "";
                    }
                }

            } else if ("com.RalveRex.NewProjectMedia.AudioCacheSaver.broadcast.CANCELLED".equals(action)
                    ) {
                // lastSaveTime is left as it was, so hasChanges stays true and the next
                // saveIfChanged tries again.
                String fileName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FILENAME");
                if (fileName != null && fileName.equals(AudioCacheService.this.savingFileName)) {
                    AudioCacheService.this.broadcastCancelled(fileName);
                    AudioCacheService.this.savingFileName = "";
                    if (AudioCacheService.this.queuedFileName != null && AudioCacheService.this.queuedFileName
                            .length() > 0) {
                        AudioCacheService.this.loadFile(AudioCacheService.this.queuedFileName);
                        AudioCacheService.this.queuedFileName = "";
                    }
                }

            } else if ("com.RalveRex.NewProjectMedia.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FILENAME");
                // As with CANCELLED, a failed save leaves lastSaveTime alone, so the changes stay
                // marked as unsaved.
                if (fileName != null && fileName.equals(AudioCacheService.this.savingFileName)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.savingFileName = "";
                    if (AudioCacheService.this.queuedFileName != null && AudioCacheService.this.queuedFileName
                            .length() > 0) {
                        AudioCacheService.this.loadFile(AudioCacheService.this.queuedFileName);
                        AudioCacheService.this.queuedFileName = "";
                    }
                }

            }
        }
    }

    /**
     * Handles FileDownloader replies. A reply is applied to the live map when it was started for
     * the current file, or when the live map already holds that URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cacheFileName = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra" +
                    ".AUDIO_CACHE_FILENAME");
            // Compared with currentFileName when the reply arrives, not when the download started,
            // so a file switch in between makes the reply non-current.
            boolean isCurrent = cacheFileName != null && cacheFileName.equals(AudioCacheService.this
                    .currentFileName);
            long bytesComplete;
            long bytesTotal;
            if ("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrent || AudioCacheService
                        .this.cacheMap.hasItem(fromUri))) {
                    String toPath = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.TO_PATH");
                    AudioCacheService.this.cacheMap.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
                    // Covers downloads started outside startDownload; the URI is added only once.
                    AudioCacheService.this.addPendingDownload(fromUri);
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.RalveRex.NewProjectMedia.AudioCache.broadcast.DOWNLOADING");
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI", fromUri);
                    broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.TO_PATH", toPath);
                    AudioCacheService.this.broadcastManager.sendBroadcast(broadcast);
                }
            }

            if ("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    String toPath;
                    boolean foregroundCancelled;
                    if (isCurrent || AudioCacheService.this.cacheMap.hasItem(fromUri)) {
                        toPath = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.TO_PATH");
                        AudioCacheService.this.cacheMap.setCached(fromUri, true);
                        AudioCacheService.this.cacheMap.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
                        boolean autoPlay = intent.getBooleanExtra("com.RalveRex.NewProjectMedia" +
                                ".extra.AUTOPLAY", false);
                        if (autoPlay) {
                            PendingIntent autoPlayIntent = (PendingIntent) intent.getParcelableExtra
                                    ("com.RalveRex.NewProjectMedia.extra.AUTOPLAY_INTENT");
                            if (autoPlayIntent != null) {
                                try {
                                    autoPlayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }

                        // Decided before removePendingDownload, because removing the URI makes
                        // isPending false.
                        foregroundCancelled = false;
                        if (isCurrent || AudioCacheService.this.isPending(fromUri)) {
                            foregroundCancelled = true;
                        }

                        AudioCacheService.removePendingDownload(AudioCacheService.this, fromUri);
                        AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                        if (foregroundCancelled) {
                            AudioCacheService.decrementForeground(AudioCacheService.this);
                        }
                    }

                    // Example: a download started for file "a" finishes after a switch to "b"; if
                    // "b"'s map holds the URI it is marked there and the count released, and "a"
                    // is still updated through AudioCacheUpdater, whose SAVED reply then finds the
                    // URI no longer pending and only rebroadcasts.
                    if (!isCurrent) {
                        toPath = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.TO_PATH");
                        AudioCacheService.broadcastSetDownloaded(AudioCacheService.this, cacheFileName, fromUri,
                                toPath, intent);
                    }
                }

            } else if ("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.PROGRESS".equals(action)
                    ) {
                String fromUri = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrent || AudioCacheService
                        .this.cacheMap.hasItem(fromUri))) {
                    bytesComplete = intent.getLongExtra("com.RalveRex.NewProjectMedia.extra" +
                            ".PROGRESS_BYTES", 0L);
                    bytesTotal = intent.getLongExtra("com.RalveRex.NewProjectMedia.extra.TOTAL_BYTES",
                            0L);
                    String toPath = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.TO_PATH");
                    String text = "";
                    if (toPath != null) {
                        text = AudioCacheService.toBaseName(toPath);
                    }

                    // setProgress takes ints, so the byte counts are cast; notify with the same id
                    // as startForeground replaces the foreground notification in place. Example:
                    // 5,000,000 of 10,000,000 bytes shows a half-full bar with the file's base
                    // name.
                    Notification notification = AudioCacheService.this.getNotificationBuilder().setContentText
                            (text).setProgress((int) bytesTotal, (int) bytesComplete, false).build();
                    AudioCacheService.this.notificationManager.notify(R.id.audio_download_notification,
                            notification);
                }

            } else if ("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.CANCELLED".equals(action
            )) {
                String fromUri = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrent || AudioCacheService
                        .this.cacheMap.hasItem(fromUri))) {
                    // A cancelled download is released here, which finishes what cancelDownload
                    // started.
                    AudioCacheService.this.cacheMap.setState(fromUri, CacheItem.CacheState.CANCELLED);
                    if (isCurrent || AudioCacheService.this.isPending(fromUri)) {
                        AudioCacheService.removePendingDownload(AudioCacheService.this, fromUri);
                        AudioCacheService.decrementForeground(AudioCacheService.this);
                    }
                }

            } else if ("com.RalveRex.NewProjectMedia.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrent || AudioCacheService
                        .this.cacheMap.hasItem(fromUri))) {
                    AudioCacheService.this.cacheMap.setState(fromUri, CacheItem.CacheState.ERROR);
                    // The ERROR_MESSAGE value is sent on as the FILE extra of the outgoing ERROR
                    // broadcast; without one the generic broadcastError is used.
                    String errorFile = intent.getStringExtra("com.RalveRex.NewProjectMedia.extra" +
                            ".ERROR_MESSAGE");
                    if (errorFile != null && errorFile.length() > 0) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.RalveRex.NewProjectMedia.AudioCache.broadcast.ERROR");
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        broadcast.putExtra("com.RalveRex.NewProjectMedia.extra.FILE", errorFile);
                        AudioCacheService.this.broadcastManager.sendBroadcast(broadcast);
                    } else {
                        AudioCacheService.this.broadcastError();
                    }

                    // As with CANCELLED, the count is released only for the current cache or a URI
                    // still pending.
                    if (isCurrent || AudioCacheService.this.isPending(fromUri)) {
                        AudioCacheService.removePendingDownload(AudioCacheService.this, fromUri);
                        AudioCacheService.decrementForeground(AudioCacheService.this);
                    }
                }

            }
        }
    }
}
