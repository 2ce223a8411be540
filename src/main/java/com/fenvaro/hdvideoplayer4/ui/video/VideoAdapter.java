package com.fenvaro.hdvideoplayer4.ui.video;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.h_2;

import ads.AdItem;
import media.VideoEntity;
import app.ui.PrefsStore;
import provider.AdItemProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import o1.e_2;

/**
 * Keeps two lists: videos holds the plain videos last given to a setter, while the list handed to
 * s0, w0 or T().f may also contain AdItem entries. Every entry must be a VideoEntity, or the casts
 * in the callback below throw.
 */
public class VideoAdapter extends e_2 {
    private final List videos;
    private List pendingVideos;
    private final BaseVideoAdapter adAdapter;
    private final VideoListAdapter videoAdapter;
    private final AdItemProvider themeAdapter;
    private boolean isList;

    public VideoAdapter(Context context, int flag) {
        isList = (Boolean) PrefsStore.getObject(context, "is_list", true);
        boolean isNight = (Boolean) PrefsStore.getObject(context, "is_night", false);
        videos = new ArrayList();
        pendingVideos = new ArrayList();
        adAdapter = new BaseVideoAdapter(isNight);
        videoAdapter = new VideoListAdapter(context, isNight, flag);
        themeAdapter = new AdItemProvider(context, isNight);
        // Providers are registered once with the opposite layout flag, then again with the current one
        videoAdapter.setGridMode(!isList);
        adAdapter.setGridMode(!isList);
        themeAdapter.setGridMode(!isList);
        this.C0(adAdapter);
        this.C0(videoAdapter);
        this.C0(themeAdapter);
        // The final setGridMode calls before the second round of registration use the current
        // isList, so the last registered state matches the saved layout.
        videoAdapter.setGridMode(isList);
        themeAdapter.setGridMode(isList);
        adAdapter.setGridMode(isList);
        this.C0(adAdapter);
        this.C0(videoAdapter);
        this.C0(themeAdapter);
        h_2.f_2 itemCallback = new h_2.f_2() {
            @Override
            public boolean a(Object oldObject, Object newObject) {
                VideoEntity oldItem = (VideoEntity) oldObject;
                VideoEntity newItem = (VideoEntity) newObject;
                // Any pair that includes an AdItem counts as equal, so ad rows are never reported
                // as changed by this check.
                if (oldItem instanceof AdItem || newItem instanceof AdItem) {
                    return true;
                }
                // Display name is not compared here, although c below reacts to it.
                return TextUtils.equals(oldItem.getTitle(), newItem.getTitle())
                        && TextUtils.equals(oldItem.getThumb(), newItem.getThumb())
                        && oldItem.getProgress() == newItem.getProgress()
                        && oldItem.getDuration() == newItem.getDuration()
                        && oldItem.getSize() == newItem.getSize()
                        && oldItem.getState() == newItem.getState();
            }

            @Override
            public boolean b(Object oldObject, Object newObject) {
                VideoEntity oldItem = (VideoEntity) oldObject;
                VideoEntity newItem = (VideoEntity) newObject;
                if (oldItem instanceof AdItem || newItem instanceof AdItem) {
                    return true;
                }
                // Videos are matched by id alone. Title or thumbnail changes on the same id are
                // left to the two checks around it.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public Object c(Object oldObject, Object newObject) {
                VideoEntity oldItem = (VideoEntity) oldObject;
                VideoEntity newItem = (VideoEntity) newObject;
                if (oldItem instanceof AdItem || newItem instanceof AdItem) {
                    return super.c(oldItem, newItem);
                }
                if (oldItem.getId() == newItem.getId()) {
                    Bundle bundle = new Bundle();
                    // A display-name change alone also produces a video_title entry, carrying the
                    // new title.
                    if (!TextUtils.equals(oldItem.getTitle(), newItem.getTitle()) || !TextUtils.equals(oldItem.getDisplayName(), newItem.getDisplayName())) {
                        bundle.putString("video_title", newItem.getTitle());
                    }
                    if (!TextUtils.equals(oldItem.getThumb(), newItem.getThumb())) {
                        bundle.putString("video_thumb", newItem.getThumb());
                    }
                    if (oldItem.getSize() != newItem.getSize()) {
                        bundle.putLong("video_size", newItem.getSize());
                    }
                    if (oldItem.getDuration() != newItem.getDuration()) {
                        bundle.putLong("video_duration", newItem.getDuration());
                    }
                    if (oldItem.getProgress() != newItem.getProgress()) {
                        bundle.putLong("video_progress", newItem.getProgress());
                    }
                    // Only changed fields go in the bundle. State has no key, so a state-only
                    // change leaves it empty and falls back to super.c.
                    if (bundle.size() != 0) {
                        return bundle;
                    }
                }
                return super.c(oldItem, newItem);
            }
        };
        this.q0(itemCallback);
    }

    @Override
    protected int K0(List list, int position) {
        // An empty list or an out-of-range position gets the plain video type for the current
        // mode.
        if (position < 0 || position >= list.size() || list.isEmpty()) {
            return !this.isList ? 1 : 0;
        }
        if (list.get(position) instanceof AdItem) {
            // Types used: list mode gives 0 for a video and 6 for an ad; grid mode gives 1 and 7.
            return this.isList ? 6 : 7;
        } else {
            return !this.isList ? 1 : 0;
        }
    }


    public List getVideoList() {
        return this.videoAdapter.getVideoList();
    }

    public List getAllVideos() {
        return this.videos;
    }

    public void removeAdItem() {
        ListIterator iterator = this.Q().listIterator();
        int i;
        VideoEntity entity;
        // Stops after the first AdItem, so when submitWithAds inserted several copies, the others
        // stay in place.
        while (iterator.hasNext()) {
            entity = (VideoEntity) iterator.next();
            i = iterator.nextIndex();
            if (entity instanceof AdItem) {
                iterator.remove();
                this.v(i);
                break;
            }
        }
    }

    public void setSelectionMode(boolean isSelection) {
        this.videoAdapter.setSelectionMode(this.Q(), isSelection);

        for(int i = 0; i < this.Q().size(); ++i) {
            this.o(i);
        }

    }

    public void setPrimaryColor(int color) {
        this.videoAdapter.refreshColor();
        this.themeAdapter.refreshColor();
        Bundle bundle = new Bundle();
        bundle.putInt("color_primary", color);
        this.s(0, this.i(), bundle);
    }


    public void setDarkMode(boolean z) {
        this.videoAdapter.setDarkMode(z);
        this.themeAdapter.setDarkMode(z);
        this.r(0, this.i());
    }


    /**
     * The listener reaches only the video and ad providers; themeAdapter never receives it.
     */
    public void setSortOrder(VideoListAdapter.OnVideoActionListener l) {
        this.videoAdapter.setOnVideoActionListener(l);
        this.adAdapter.setOnVideoActionListener(l);
    }


    public void setShowProgress(boolean isResume) {
        this.videoAdapter.setShowProgress(isResume);

        for(int i = 0; i < this.Q().size(); ++i) {
            this.o(i);
        }

    }

    public void setVideos(List list) {
        this.videos.clear();
        this.videos.addAll(list);
        // Ads are mixed in only while pendingVideos is non-empty. Otherwise the list goes out
        // unchanged.
        if (!this.pendingVideos.isEmpty()) {
            this.submitWithAds(this.pendingVideos);
        } else {
            this.s0(list);
        }
    }


    public void setVideosWithCallback(List list, Runnable commitCallback) {
        // On this branch videos is not updated and commitCallback is neither passed on nor run.
        if (this.f0()) {
            this.w0(list);
        } else {
            this.videos.clear();
            this.videos.addAll(list);
            if (!this.pendingVideos.isEmpty()) {
                this.submitWithAdsAndCallback(this.pendingVideos, commitCallback);
            } else {
                this.T().f(list, commitCallback);
            }
        }

    }

    public void setLastPlayed(long lastPlayed) {
        this.videoAdapter.setLastPlayed(lastPlayed);
        Bundle bundle = new Bundle();
        bundle.putLong("last_play", lastPlayed);
        this.s(0, this.i(), bundle);
    }

    /**
     * themeAdapter keeps its grid mode here. K0 reads isList, so the full-range r call lets rows
     * take their new view types.
     */
    public void setListMode(boolean isList) {
        this.isList = isList;
        this.videoAdapter.setGridMode(isList);
        this.adAdapter.setGridMode(isList);
        this.r(0, this.i());
    }

    // Inserts the first pending item after every ten videos
    private void submitWithAds(List newAds) {
        // With no videos or no ads nothing is submitted, and the shown list stays as it was.
        if (!this.videos.isEmpty() && !newAds.isEmpty()) {
            this.pendingVideos = newAds;
            List mixedList = new ArrayList(this.videos);
            int offset;
            int i;
            if (this.videos.size() >= 10) {
                offset = 0;
                for(i = 0; i < this.videos.size() / 10; ++i) {
                    // offset counts ads already added, so each one lands after the next ten
                    // videos. Example: 25 videos give 25 / 10 = 2 ads at indices 10 and 21, for 27
                    // items.
                    int position = (i + 1) * 10 + offset;
                    if (position <= mixedList.size()) {
                        mixedList.add(position, this.pendingVideos.get(0));
                        ++offset;
                    }
                }
            } else if (!this.pendingVideos.isEmpty()) {
                // Fewer than ten videos get a single ad at the end.
                mixedList.add(this.pendingVideos.get(0));
            }

            this.s0(mixedList);
        }
    }

    private void submitWithAdsAndCallback(List newAds, Runnable commitCallback) {
        if (!this.videos.isEmpty() && !newAds.isEmpty()) {
            this.pendingVideos = newAds;
            List mixedList = new ArrayList(this.videos);
            int offset;
            int i;
            if (this.videos.size() >= 10) {
                offset = 0;
                for(i = 0; i < this.videos.size() / 10; ++i) {
                    int position = (i + 1) * 10 + offset;
                    if (position <= mixedList.size()) {
                        mixedList.add(position, this.pendingVideos.get(0));
                        ++offset;
                    }
                }
            } else if (!this.pendingVideos.isEmpty()) {
                mixedList.add(this.pendingVideos.get(0));
            }
            // When f0() holds, commitCallback is dropped, just as in setVideosWithCallback.
            if (this.f0()) {
                this.w0(mixedList);
            } else {
                this.T().f(mixedList, commitCallback);
            }
        }
    }

}
