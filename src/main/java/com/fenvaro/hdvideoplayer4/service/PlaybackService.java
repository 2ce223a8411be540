/*
 * Keeps playback going in the background around the shared PlayerManager singleton: a
 * MediaSessionCompat holds the current item's metadata and playback state, and a controller
 * callback on that same session redraws the media-style notification whenever either changes.
 * Notification buttons reach the session callback through MediaButtonReceiver, and that callback
 * drives the player. A client that binds with the boolean extra "bind" gets the service object and
 * can call syncState, which starts the sleep timer and then refreshes metadata, notification and
 * state in that order. Three broadcasts from within the app stop the service, refresh metadata, or
 * save the last play and shut down. Each shutdown path deactivates the session, cancels the
 * notification, leaves the foreground and stops the service.
 */
package com.fenvaro.hdvideoplayer4.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.ui.activity.MainActivity;
import com.fenvaro.hdvideoplayer4.ui.play.VideoPlayActivity;

import entity.VideoEntity;
import com.bumptech.glide.Glide;
import app.player.PlayerManager;
import theme.ColorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends MediaBrowserServiceCompat so the session token can be published to media browser
 * clients; the browse tree it serves has a root but no children.
 */
public class PlaybackService extends MediaBrowserServiceCompat {

    private static final String TAG = PlaybackService.class.getSimpleName();
    /**
     * One id is used for startForeground, for notify and for cancel, so the three always refer to
     * the same notification. Its string form is also used as the channel id.
     */
    private final int notificationId = 3146032;
    /**
     * True only while a startForeground call has succeeded and no stopForeground has followed.
     * Pausing and every shutdown path reset it, so the next playing update calls startForeground
     * again.
     */
    private boolean isForeground = false;

    private final PlaybackBinder binder = new PlaybackBinder();
    private NotificationManager notificationManager;
    private MediaSessionCompat mediaSession;
    /** The metadata of the item shown now: artwork that arrives for an earlier item is dropped. */
    private MediaMetadataCompat.Builder shownMetadata;
    private BroadcastReceiver notificationReceiver;
    /**
     * Null until the first sleep timer starts. Each shutdown path and onDestroy cancel it when it
     * is set.
     */
    private CountDownTimer sleepTimer;
    /**
     * Set only by the notification-click broadcast, and read in onDestroy to decide whether the
     * player is released there.
     */
    private boolean userStopped;

    /**
     * Returned from onBind only when the intent carries the "bind" extra, so in-process callers
     * can reach methods such as syncState and updatePlaybackState directly.
     */
    public class PlaybackBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With this component the media button receiver can route button intents to this session;
        // the null argument passes no separate media-button PendingIntent.
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mediaSession = new MediaSessionCompat(getApplicationContext(), TAG, mediaButtonReceiver, null);
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setActive(true);
        // Publishing the token lets MediaBrowserCompat clients connect to this session through the
        // browser service.
        setSessionToken(mediaSession.getSessionToken());
        // Because the callback listens to this service's own session, every setMetadata and
        // setPlaybackState call below comes back here and redraws the notification.
        mediaSession.getController().registerCallback(controllerCallback);

        // receives notification click, playback update and exit broadcasts
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Unlike shutdownService, this branch neither saves the last play nor releases the
                // player. It sets userStopped so that onDestroy also skips the release.
                if (TextUtils.equals(action, "power.hd.videoplayer.notification_click")) {
                    isForeground = false;
                    userStopped = true;
                    PlayerManager.getInstance().setBackgroundPlayback(false);
                    if (sleepTimer != null) sleepTimer.cancel();

                    mediaSession.setActive(false);
                    notificationManager.cancel(notificationId);
                    stopForeground(true);
                    stopSelf();

                } else if (TextUtils.equals(action, "power.hd.videoplayer.update_play")) {
                    updateMetadata();

                } else if (TextUtils.equals(action, "power.hd.videoplayer.exit")) {
                    // A missing extra counts as not completed.
                    boolean isCompleted = intent.getBooleanExtra("is_completed", false);
                    shutdownService(isCompleted);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("power.hd.videoplayer.notification_click");
        filter.addAction("power.hd.videoplayer.update_play");
        filter.addAction("power.hd.videoplayer.exit");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver, so only
        // intents sent from inside this app reach these three actions.
        ContextCompat.registerReceiver(this, notificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Metadata is refreshed first so the notification shows the current title. With an empty
        // playlist this call stops the service, and the session is left inactive.
        updateMetadata();
        PlayerManager playerManager = PlayerManager.getInstance();
        // The notification is drawn only while the player reports an active state; otherwise it
        // waits for the next metadata or state change.
        if (playerManager.isStateActive()) {
            updateNotification(playerManager.isPlaying());
        }
        if (!playerManager.getPlaylist().isEmpty()) {
            updatePlaybackState();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client that binds with "bind" set to true gets the local binder. Any other bind, such
        // as a MediaBrowserCompat connection, goes to the browser service's own binder.
        if (intent.getBooleanExtra("bind", false)) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        // Any exception during teardown is printed and swallowed, so steps after the failing one,
        // such as releasing the session or unregistering the receiver, are skipped.
        try {
            super.onDestroy();
            isForeground = false;
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }

            // The background player is released here only if the user did not stop it from the
            // notification.
            if (!userStopped && PlayerManager.getInstance().isBackgroundPlayback()) {
                PlayerManager.getInstance().setBackgroundPlayback(false);
                PlayerManager.getInstance().release();
            }

            // The controller callback is removed before the session is released, so releasing the
            // session does not trigger notification updates through it.
            mediaSession.getController().unregisterCallback(controllerCallback);
            mediaSession.release();
            unregisterReceiver(notificationReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Returns the same root for every caller without checking the package or uid, so any
        // client can connect.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The root always answers with an empty list, so browsing shows no items.
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    /**
     * getActivities builds a back stack with MainActivity at the bottom and VideoPlayActivity on
     * top, so pressing back from the player screen opened from the notification lands on the main
     * screen.
     */
    private PendingIntent createContentIntent() {
        Intent videoPlayerIntent = new Intent(this, VideoPlayActivity.class);
        videoPlayerIntent.putExtra("is_from_service", true);

        Intent mainIntent = new Intent(this, MainActivity.class);

        Intent[] intents = {mainIntent, videoPlayerIntent};
        // The array holds these same Intent objects, so flags added after it is built still apply
        // to both intents.
        videoPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 1 with these flags: FLAG_IMMUTABLE on API 31 and up, and
        // FLAG_UPDATE_CURRENT below that so an existing PendingIntent takes the new extras.
        return PendingIntent.getActivities(this, 1, intents, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateNotification(boolean isPlaying) {
        MediaMetadataCompat metadata = mediaSession.getController().getMetadata();
        // Returns without posting anything when there is no metadata or the session is inactive,
        // so callbacks that arrive after a shutdown path has deactivated the session do not repost
        // the notification.
        if (metadata != null && mediaSession.isActive()) {
            MediaDescriptionCompat description = metadata.getDescription();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists does not change its importance, so
                // calling this on every update is harmless.
                NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(notificationId), getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, String.valueOf(notificationId))
                    .setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setContentIntent(createContentIntent())
                    .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
                    .setLargeIcon(description.getIconBitmap())
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_notification_small)
                    .setColor(ColorUtil.getColor(this, R.color.notification_accent))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken())
                            .setShowActionsInCompactView(0, 1, 2)
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP)));

            builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_previous, getString(R.string.previous), MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));
            // The middle action depends on the current state: while playing it offers pause,
            // otherwise play.
            if (isPlaying) {
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_pause, getString(R.string.pause), MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE)));
            } else {
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_play, getString(R.string.play), MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY)));
            }
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_next, getString(R.string.next), MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31 and up, this shows the foreground notification at once instead of
                // letting the system delay it.
                builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
            }

            // If startForeground throws (as from the background on newer platforms), the flag is
            // reset so the next update tries again, and the notification is posted plainly.
            if (!isForeground) {
                isForeground = true;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(notificationId, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } else {
                        startForeground(notificationId, builder.build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isForeground = false;
                    NotificationManagerCompat.from(this).notify(notificationId, builder.build());
                }
            } else {
                NotificationManagerCompat.from(this).notify(notificationId, builder.build());
            }

            // While paused, stopForeground(false) keeps the notification posted but lets the
            // service leave the foreground. For example, play calls startForeground, pause posts
            // the notification and then leaves the foreground, and a later play calls
            // startForeground again because the flag was reset here.
            if (!isPlaying) {
                isForeground = false;
                stopForeground(false);
            }
        }
    }

    /**
     * Two early exits. An empty or null playlist runs the same teardown as shutdownService but
     * without saving the last play or clearing background playback. An out-of-range index, such as
     * index 3 in a three-item playlist, returns and leaves the previous metadata in place.
     */
    private void updateMetadata() {
        if (PlayerManager.getInstance().getPlaylist() == null || PlayerManager.getInstance().getPlaylist().isEmpty()) {
            isForeground = false;

            if (sleepTimer != null) {
                sleepTimer.cancel();
            }

            mediaSession.setActive(false);
            notificationManager.cancel(notificationId);
            stopForeground(true);
            stopSelf();

            PlayerManager.getInstance().release();
            return;
        }

        if (PlayerManager.getInstance().getIndex() >= PlayerManager.getInstance().getPlaylist().size()) {
            return;
        }

        VideoEntity videoEntity = PlayerManager.getInstance().getPlaylist().get(PlayerManager.getInstance().getIndex());
        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        // Each call replaces the current builder. If the user skips from item A to item B before
        // A's thumbnail loads, A's target sees that its builder no longer matches and drops the
        // bitmap.
        shownMetadata = metadataBuilder;
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(videoEntity.getId()));
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, videoEntity.getTitle());
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, PlayerManager.getInstance().getDuration());

        if (!PlayerManager.getInstance().isNetworkStream()) {
            // For a local file the album key holds the bare file name, for example "clip.mp4" for
            // "/sdcard/Movies/clip.mp4".
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, new File(videoEntity.getPath()).getName());
        } else {
            // A network stream gets the default cover as album art immediately; the same builder
            // is then published again below and may receive the thumbnail later.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_cover);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
            mediaSession.setMetadata(metadataBuilder.build());
        }

        mediaSession.setMetadata(metadataBuilder.build());

        Glide.with(this)
                .asBitmap()
                .load(TextUtils.isEmpty(videoEntity.getThumbnail()) ? R.drawable.default_cover : videoEntity.getThumbnail())
                .placeholder(R.color.cover_placeholder)
                .error(R.drawable.ic_cover_error)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        setAlbumArt(bitmap, transition);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Glide calls this when the target is cleared; the default cover is
                        // applied only if this item is still the one shown.
                        if (metadataBuilder != shownMetadata) {
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeResource(PlaybackService.this.getResources(), R.drawable.default_cover);
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
                        mediaSession.setMetadata(metadataBuilder.build());
                    }

                    // Both art keys are written because the session's description, and through it
                    // the notification's large icon, takes its bitmap from these keys; each
                    // setMetadata call here therefore redraws the notification.
                    public void setAlbumArt(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        if (metadataBuilder != shownMetadata) {
                            return;
                        }
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
                        mediaSession.setMetadata(metadataBuilder.build());
                    }
                });
    }

    /**
     * sleepTimerRemaining holds the remaining sleep time in ms. The timer starts only when at
     * least one 1000 ms tick remains. Example: 300000 gives five minutes, with the remainder
     * written back every second so a restart resumes from it.
     */
    private void startSleepTimer() {
        if (PlayerManager.getInstance().getSleepTimerRemaining() >= 1000) {
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }

            // Counts down from the stored remainder in 1000 ms steps, replacing any timer that was
            // already running.
            sleepTimer = new CountDownTimer(PlayerManager.getInstance().getSleepTimerRemaining(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    PlayerManager.getInstance().setSleepTimerRemaining(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Clears the sleep-timer option and the remaining time before shutting down as not completed.
                    PlayerManager.getInstance().setSleepTimerOption("0");
                    PlayerManager.getInstance().setSleepTimerRemaining(0);

                    shutdownService(false);
                    // Runs after shutdownService and cancels the timer object once it has
                    // finished.
                    sleepTimer.cancel();
                }
            }.start();
        }
    }

    /**
     * Callers: the exit broadcast passes its "is_completed" extra, while the sleep timer and the
     * session's onStop pass false. The player is released last, after the last play has been saved
     * and the service has been asked to stop.
     */
    private void shutdownService(boolean isCompleted) {
        isForeground = false;
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }

        PlayerManager.getInstance().setBackgroundPlayback(false);
        PlayerManager.getInstance().saveLastPlay(getApplicationContext(), isCompleted);

        mediaSession.setActive(false);
        notificationManager.cancel(notificationId);
        stopForeground(true);
        stopSelf();

        PlayerManager.getInstance().release();
    }

    public void syncState() {
        // The sleep timer is started first, so a stored remainder resumes even when updateMetadata
        // then stops the service because the playlist is empty.
        startSleepTimer();
        updateMetadata();

        if (PlayerManager.getInstance().isStateActive()) {
            updateNotification(PlayerManager.getInstance().isPlaying());

        }
        // Runs without the isStateActive check, so the session state is pushed even when no
        // notification was drawn.
        updatePlaybackState();
    }

    public void updatePlaybackState() {
        PlaybackStateCompat.Builder stateBuilder;
        int state;

        // maps the player's state codes to media session states
        switch (PlayerManager.getInstance().getState()) {
            // Player code 3 becomes STATE_PLAYING and 4 becomes STATE_PAUSED; any code not listed
            // here, such as 0 or 2, becomes STATE_NONE.
            case 1:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case 3:
                state = PlaybackStateCompat.STATE_PLAYING;
                break;
            case 4:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case 5:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            default:
                state = PlaybackStateCompat.STATE_NONE;
        }

        // All six actions are always advertised, so controllers offer seek, skip, play, pause and
        // stop in any state. The position and speed are read from the player at this moment.
        stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP)
                .setState(state, PlayerManager.getInstance().getCurrentPosition(), PlayerManager.getInstance().getPlaybackSpeed());
        // Reactivates the session, which updateNotification requires before it draws anything.
        mediaSession.setActive(true);
        // Setting the state triggers onPlaybackStateChanged on the controller callback, which
        // redraws the notification.
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            // Any metadata change redraws the notification in the session's playing or paused
            // state.
            PlaybackStateCompat state = mediaSession.getController().getPlaybackState();
            // A missing playback state is treated as not playing, so the paused form with a play
            // button is drawn.
            updateNotification(state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            updateNotification(state.getState() == PlaybackStateCompat.STATE_PLAYING);
        }
    };

    /**
     * Receives transport commands from the notification buttons and other controllers. onPlay and
     * onPause only drive the player; they do not push a new state to the session themselves.
     */
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onStop() {
            super.onStop();
            shutdownService(false);
        }

        @Override
        public void onPause() {
            super.onPause();
            PlayerManager.getInstance().pause();
        }

        @Override
        public void onPlay() {
            super.onPlay();
            PlayerManager.getInstance().startPlayer();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            // Metadata is refreshed only when the player reports that it moved to another item;
            // otherwise the current item stays shown.
            if (PlayerManager.getInstance().playNext()) {
                updateMetadata();
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            if (PlayerManager.getInstance().playPrevious()) {
                updateMetadata();
            }
        }

        @Override
        public void onSeekTo(long pos) {
            PlayerManager.getInstance().seekTo(pos);
            // The new position is pushed right after the seek, so controllers show it without
            // waiting for another state change.
            updatePlaybackState();
        }
    };
}
