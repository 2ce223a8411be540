/*
 * Drives a RecyclerView list of videos that can also hold ad entries, choosing each row's view
 * type from the entry kind and the list/grid flag. The setters copy the incoming videos into
 * videos, then either submit them as they are or build a mixed list with an ad after each block of
 * ten videos. The diff callback matches videos by id and, when fields change, sends a Bundle of
 * only the changed values so rows can rebind in part. The other methods pass mode, selection,
 * color and last-played state on to videoAdapter, then notify rows, some with named Bundle
 * payloads.
 */
package com.fenvaro.hdvideoplayer4.ui.video;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import ads.AdItem;
import entity.VideoEntity;
import app.ui.PrefsStore;
import provider.AdItemProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;

/**
 * Keeps two lists: videos holds the plain videos last given to a setter, while the list handed to
 * setDiffNewData, setNewInstance or the differ may also contain AdItem entries. Every entry must
 * be a VideoEntity, or the casts in the callback below throw.
 */
public class VideoAdapter extends BaseProviderMultiAdapter<VideoEntity> {
    /**
     * Holds the plain videos from the last setter call; submitWithAds and submitWithAdsAndCallback
     * build the mixed list from this field, not from their argument.
     */
    private final List videos;
    /**
     * Ad entries to mix in; the insert code only ever uses element 0, so every inserted ad is that
     * same object.
     */
    private List pendingAds;
    private final BaseVideoAdapter adAdapter;
    private final VideoListAdapter videoAdapter;
    private final AdItemProvider adUnitProvider;
    /**
     * getItemType reads this on every lookup; it starts from the saved preference and changes only
     * in setListMode.
     */
    private boolean isList;

    public VideoAdapter(Context context, int mode) {
        // The casts unbox the stored values, so the preference must hold a Boolean.
        isList = (Boolean) PrefsStore.getObject(context, "is_list", true);
        boolean isNight = (Boolean) PrefsStore.getObject(context, "is_night", false);
        videos = new ArrayList();
        pendingAds = new ArrayList();
        adAdapter = new BaseVideoAdapter(isNight);
        videoAdapter = new VideoListAdapter(context, isNight, mode);
        adUnitProvider = new AdItemProvider(context, isNight);
        // Providers are registered once with the opposite layout flag, then again with the current one
        videoAdapter.setListMode(!isList);
        adAdapter.setListMode(!isList);
        adUnitProvider.setListMode(!isList);
        this.addItemProvider(adAdapter);
        this.addItemProvider(videoAdapter);
        this.addItemProvider(adUnitProvider);
        // The final setListMode calls before the second round of registration use the current
        // isList, so the last registered state matches the saved layout.
        videoAdapter.setListMode(isList);
        adUnitProvider.setListMode(isList);
        adAdapter.setListMode(isList);
        this.addItemProvider(adAdapter);
        this.addItemProvider(videoAdapter);
        this.addItemProvider(adUnitProvider);
        // Each method checks for ads before it compares ids or fields, because ads and videos
        // share the VideoEntity type.
        DiffUtil.ItemCallback itemCallback = new DiffUtil.ItemCallback() {
            @Override
            public boolean areContentsTheSame(Object oldObject, Object newObject) {
                VideoEntity oldItem = (VideoEntity) oldObject;
                VideoEntity newItem = (VideoEntity) newObject;
                // Any pair that involves an ad counts as unchanged content, so diffing never
                // rebinds an ad row for a content change.
                if (oldItem instanceof AdItem || newItem instanceof AdItem) {
                    return true;
                }
                // Display name is not compared here, although getChangePayload below reacts to it.
                return TextUtils.equals(oldItem.getTitle(), newItem.getTitle())
                        && TextUtils.equals(oldItem.getThumbnail(), newItem.getThumbnail())
                        && oldItem.getLastPlaybackTime() == newItem.getLastPlaybackTime()
                        && oldItem.getDuration() == newItem.getDuration()
                        && oldItem.getSize() == newItem.getSize()
                        && oldItem.isRecentAdded() == newItem.isRecentAdded();
            }

            @Override
            public boolean areItemsTheSame(Object oldObject, Object newObject) {
                VideoEntity oldItem = (VideoEntity) oldObject;
                VideoEntity newItem = (VideoEntity) newObject;
                if (oldItem instanceof AdItem || newItem instanceof AdItem) {
                    // Two ads always match as the same item whatever their ids, and an ad never
                    // matches a video.
                    return oldItem instanceof AdItem && newItem instanceof AdItem;
                }
                // Videos match by id alone, so a row whose title changed is kept and moved on to
                // areContentsTheSame rather than replaced.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public Object getChangePayload(Object oldObject, Object newObject) {
                VideoEntity oldItem = (VideoEntity) oldObject;
                VideoEntity newItem = (VideoEntity) newObject;
                if (oldItem instanceof AdItem || newItem instanceof AdItem) {
                    return super.getChangePayload(oldItem, newItem);
                }
                // DiffUtil asks for a payload only on pairs areItemsTheSame matched, so for videos
                // this id check repeats that test.
                if (oldItem.getId() == newItem.getId()) {
                    Bundle bundle = new Bundle();
                    // A change in the display name alone still puts the new title under
                    // video_title. For example, a renamed file whose progress also moved yields
                    // video_title and video_progress.
                    if (!TextUtils.equals(oldItem.getTitle(), newItem.getTitle()) || !TextUtils.equals(oldItem.getDisplayName(), newItem.getDisplayName())) {
                        bundle.putString("video_title", newItem.getTitle());
                    }
                    if (!TextUtils.equals(oldItem.getThumbnail(), newItem.getThumbnail())) {
                        bundle.putString("video_thumb", newItem.getThumbnail());
                    }
                    if (oldItem.getSize() != newItem.getSize()) {
                        bundle.putLong("video_size", newItem.getSize());
                    }
                    if (oldItem.getDuration() != newItem.getDuration()) {
                        bundle.putLong("video_duration", newItem.getDuration());
                    }
                    if (oldItem.getLastPlaybackTime() != newItem.getLastPlaybackTime()) {
                        bundle.putLong("video_progress", newItem.getLastPlaybackTime());
                    }
                    // Only changed fields go in the bundle. State has no key, so a state-only
                    // change leaves it empty and falls back to super.getChangePayload.
                    if (bundle.size() != 0) {
                        return bundle;
                    }
                }
                return super.getChangePayload(oldItem, newItem);
            }
        };
        // setDiffNewData and getDiffer depend on this callback, so it must be set before any list
        // is submitted.
        this.setDiffCallback(itemCallback);
    }

    @Override
    protected int getItemType(List list, int position) {
        // An empty list or an out-of-range position falls back to the video view type for the
        // current layout.
        if (position < 0 || position >= list.size() || list.isEmpty()) {
            return !this.isList ? 1 : 0;
        }
        // For example, in list mode an ad gives 6 and a video gives 0; in grid mode they give 7
        // and 1.
        if (list.get(position) instanceof AdItem) {
            return this.isList ? 6 : 7;
        } else {
            return !this.isList ? 1 : 0;
        }
    }


    public List getSelectedVideos() {
        return this.videoAdapter.getSelectedItems();
    }

    /**
     * Returns the live field, so a caller that changes this list changes what the next ad mix is
     * built from.
     */
    public List getAllVideos() {
        return this.videos;
    }

    public void removeAdItem() {
        // Removes only the first ad found and notifies its index; any later ads stay in the data.
        ListIterator iterator = this.getData().listIterator();
        int i;
        VideoEntity entity;
        while (iterator.hasNext()) {
            // The index is read before next(), so it is the position of the entry that remove()
            // drops.
            i = iterator.nextIndex();
            entity = (VideoEntity) iterator.next();
            if (entity instanceof AdItem) {
                iterator.remove();
                this.notifyItemRemoved(i);
                break;
            }
        }
    }

    public void selectAll(boolean selectAll) {
        // Every row is notified one at a time without a payload, so each rebinds fully with the
        // new selection state.
        this.videoAdapter.selectAll(this.getData(), selectAll);

        for(int i = 0; i < this.getData().size(); ++i) {
            this.notifyItemChanged(i);
        }

    }

    public void setPrimaryColor(int color) {
        // The video provider's state is reset before the full-range notify, so rows rebind against
        // it with the color_primary payload.
        this.videoAdapter.onStateReset();
        this.adUnitProvider.refreshColor();
        Bundle bundle = new Bundle();
        bundle.putInt("color_primary", color);
        this.notifyItemRangeChanged(0, this.getItemCount(), bundle);
    }


    public void setDarkMode(boolean dark) {
        this.videoAdapter.setDarkMode(dark);
        this.adUnitProvider.setDarkMode(dark);
        this.notifyItemRangeChanged(0, this.getItemCount());
    }


    /**
     * The listener reaches only the video and ad providers; adUnitProvider never receives it.
     */
    public void setListener(VideoListAdapter.OnVideoActionListener listener) {
        this.videoAdapter.setListener(listener);
        this.adAdapter.setListener(listener);
    }


    public void setEditMode(boolean editMode) {
        this.videoAdapter.setEditMode(editMode);

        for(int i = 0; i < this.getData().size(); ++i) {
            this.notifyItemChanged(i);
        }

    }

    /**
     * videos is refilled before the ad check, so submitWithAds mixes the new list and not the old
     * one.
     */
    public void setVideos(List list) {
        this.videos.clear();
        this.videos.addAll(list);
        // Ads are mixed in only while pendingAds and the list are non-empty. Otherwise the list
        // goes out unchanged.
        if (!this.pendingAds.isEmpty() && !list.isEmpty()) {
            this.submitWithAds(this.pendingAds);
        } else {
            this.setDiffNewData(list);
        }
    }


    /**
     * commitCallback may be null; each branch checks for null or hands it on to a method that
     * accepts it.
     */
    public void setVideosWithCallback(List list, Runnable commitCallback) {
        this.videos.clear();
        this.videos.addAll(list);
        // setNewInstance applies the list at once, so commitCallback runs right after it.
        if (this.hasEmptyView()) {
            this.setNewInstance(list);
            if (commitCallback != null) commitCallback.run();
        } else {
            if (!this.pendingAds.isEmpty() && !list.isEmpty()) {
                this.submitWithAdsAndCallback(this.pendingAds, commitCallback);
            } else {
                // AsyncListDiffer runs commitCallback once the new list is committed, which may be
                // after this method returns.
                this.getDiffer().submitList(list, commitCallback);
            }
        }

    }

    public void setLastPlayed(long lastPlayed) {
        this.videoAdapter.setCurrentVideoId(lastPlayed);
        Bundle bundle = new Bundle();
        bundle.putLong("last_play", lastPlayed);
        // The last_play payload lets rows update in part instead of rebinding fully.
        this.notifyItemRangeChanged(0, this.getItemCount(), bundle);
    }

    /**
     * adUnitProvider keeps its list mode here. getItemType reads isList, so the full-range notify lets rows
     * take their new view types.
     */
    public void setListMode(boolean isList) {
        // isList is set before the notify, so getItemType gives every rebound row its new view
        // type.
        this.isList = isList;
        this.videoAdapter.setListMode(isList);
        this.adAdapter.setListMode(isList);
        this.notifyItemRangeChanged(0, this.getItemCount());
    }

    // Inserts the first pending item after every ten videos
    private void submitWithAds(List newAds) {
        // With no videos or no ads, nothing is submitted and pendingAds keeps its old value.
        if (!this.videos.isEmpty() && !newAds.isEmpty()) {
            this.pendingAds = newAds;
            List mixedList = new ArrayList(this.videos);
            int offset;
            int i;
            // Example with 25 videos: the loop runs twice. i=0 inserts at 10 (size 26, offset 1),
            // then i=1 inserts at 21 (size 27), so ads follow videos 10 and 20.
            if (this.videos.size() >= 10) {
                offset = 0;
                for(i = 0; i < this.videos.size() / 10; ++i) {
                    // offset counts the ads already inserted, so later positions shift past them.
                    int position = (i + 1) * 10 + offset;
                    if (position <= mixedList.size()) {
                        mixedList.add(position, this.pendingAds.get(0));
                        ++offset;
                    }
                }
            } else if (!this.pendingAds.isEmpty()) {
                // With fewer than ten videos, one ad is added at the end of the list.
                mixedList.add(this.pendingAds.get(0));
            }

            // Diffs against the current data, so rows that match by the callback are kept.
            this.setDiffNewData(mixedList);
        }
    }

    private void submitWithAdsAndCallback(List newAds, Runnable commitCallback) {
        // Builds the same mix as submitWithAds; only the way the list is applied differs, so that
        // commitCallback can be delivered.
        if (!this.videos.isEmpty() && !newAds.isEmpty()) {
            this.pendingAds = newAds;
            List mixedList = new ArrayList(this.videos);
            int offset;
            int i;
            if (this.videos.size() >= 10) {
                offset = 0;
                for(i = 0; i < this.videos.size() / 10; ++i) {
                    int position = (i + 1) * 10 + offset;
                    if (position <= mixedList.size()) {
                        mixedList.add(position, this.pendingAds.get(0));
                        ++offset;
                    }
                }
            } else if (!this.pendingAds.isEmpty()) {
                mixedList.add(this.pendingAds.get(0));
            }
            // When hasEmptyView() holds, commitCallback runs once the list is set, just as in
            // setVideosWithCallback.
            if (this.hasEmptyView()) {
                this.setNewInstance(mixedList);
                if (commitCallback != null) commitCallback.run();
            } else {
                this.getDiffer().submitList(mixedList, commitCallback);
            }
        }
    }

}
