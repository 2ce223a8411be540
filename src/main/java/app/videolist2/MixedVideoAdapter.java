/*
 * Shows a list of videos, with ad entries spliced in when the ad list is non-empty, in either list
 * or grid form read from saved preferences. One VideoItemAdapter draws every video row, and the
 * list and night flags come from PrefsStore at construction. A DiffUtil callback compares videos
 * by id and by shown fields. When only some fields changed, it hands a Bundle of the new values to
 * VideoItemAdapter.bindPayloads so only those views are redrawn. setVideos keeps its own copy of
 * the videos and routes them through insertAds when ads are present.
 */
package app.videolist2;

import model.VideoEntity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import app.ui.PrefsStore;

import ads.AdItem;

import java.util.ArrayList;
import java.util.List;

import o1.e_2;

public class MixedVideoAdapter extends e_2 {

    private final VideoItemAdapter itemAdapter;
    private final List videos;
    private List adItems;
    private boolean listMode;

    public MixedVideoAdapter(Context context) {
        // Defaults to list form when nothing is stored; K0 and the view-type setup both key off
        // this flag, and nothing in this class changes it later.
        this.listMode = (Boolean) PrefsStore.getObject(context, "is_list", Boolean.TRUE);
        boolean isNight = (Boolean) PrefsStore.getObject(context, "is_night", Boolean.FALSE);
        this.videos = new ArrayList();
        this.adItems = new ArrayList();
        this.itemAdapter = new VideoItemAdapter(context, isNight);
        // the same provider is registered under both view types
        itemAdapter.setGridMode(!listMode);
        C0(itemAdapter);

        // Both calls configure the same object, so the flag left after this one is what its i()
        // reports: with listMode true, i() returns 0, the same type K0 gives a video row in list
        // form.
        itemAdapter.setGridMode(listMode);
        C0(itemAdapter);

        // Any pair involving an AdItem counts as the same item with the same content, so ad rows
        // never count as changed.
        q0(new DiffUtil.ItemCallback() {
            @Override
            public boolean areContentsTheSame(Object oldItem, Object newItem) {
                return sameContent((VideoEntity) oldItem, (VideoEntity) newItem);
            }

            @Override
            public boolean areItemsTheSame(Object oldItem, Object newItem) {
                return sameIdentity((VideoEntity) oldItem, (VideoEntity) newItem);
            }

            @Override
            public Object getChangePayload(Object oldItem, Object newItem) {
                return payloadFor((VideoEntity) oldItem, (VideoEntity) newItem);
            }

            public boolean sameContent(VideoEntity oldItem, VideoEntity newItem) {

                // If only the date differs, this returns false, but payloadFor then builds an
                // empty Bundle and falls back to the default payload, so the row gets a full bind.
                return oldItem instanceof AdItem
                        || newItem instanceof  AdItem
                        || (TextUtils.equals(oldItem.getTitle(), newItem.getTitle())
                        && TextUtils.equals(oldItem.getThumb(), newItem.getThumb())
                        && oldItem.getProgress() == newItem.getProgress()
                        && oldItem.getDuration() == newItem.getDuration()
                        && oldItem.getSize() == newItem.getSize()
                        && oldItem.getDate() == newItem.getDate());

            }

            public boolean sameIdentity(VideoEntity oldItem, VideoEntity newItem) {
                return oldItem instanceof AdItem
                        || newItem instanceof  AdItem
                        || oldItem.getId() == newItem.getId();
            }

            public Object payloadFor(VideoEntity oldItem, VideoEntity newItem) {
                if (oldItem instanceof AdItem || newItem instanceof AdItem) {
                    // DiffUtil.ItemCallback's default returns null, which leads to a full rebind
                    // with no payload.
                    return super.getChangePayload(oldItem, newItem);
                }else {

                    if (oldItem.getId() == newItem.getId()) {

                        Bundle data = new Bundle();

                        // A display-name change also sends the title key, and the value sent is
                        // the title, which is what bindPayloads writes to the title view.
                        if (!TextUtils.equals(oldItem.getTitle(), newItem.getTitle()) || !TextUtils.equals(oldItem.getDisplayName(), newItem.getDisplayName())) {
                            data.putString("video_title", newItem.getTitle());
                        }
                        if (!TextUtils.equals(oldItem.getThumb(), newItem.getThumb())) {
                            data.putString("video_thumb", newItem.getThumb());
                        }
                        if (oldItem.getSize() != newItem.getSize()) {
                            data.putLong("video_size", newItem.getSize());
                        }
                        if (oldItem.getDuration() != newItem.getDuration()) {
                            data.putLong("video_duration", newItem.getDuration());
                        }
                        if (oldItem.getProgress() != newItem.getProgress()) {
                            data.putLong("video_progress", newItem.getProgress());
                        }

                        // An empty Bundle would update nothing, so it is dropped in favour of the
                        // default payload.
                        if (!data.isEmpty()) {
                            return data;
                        }

                    }

                    return super.getChangePayload(oldItem, newItem);
                }
            }
        });

    }

    // places the first ad after every ten videos, or at the end of a shorter list
    private void insertAds(List ads) {
        // Does nothing when either list is empty; otherwise it remembers the ads and submits a new
        // list, leaving this.videos holding only videos.
        if (!videos.isEmpty() && !ads.isEmpty()) {
            this.adItems = ads;
            List videos = new ArrayList<>(this.videos);
            if (this.videos.size() >= 10) {
                for (int i = 0; i < this.videos.size() / 10; i++) {
                    // Each earlier insert shifts later indexes by one, hence the + i: for 25
                    // videos, i=0 puts an ad at 10 and i=1 at 21, giving 27 rows with an ad after
                    // video 10 and after video 20; the same first ad object fills every slot.
                    int position = (i + 1) * 10 + i;
                    if (position > videos.size())  continue;
                    videos.add(position, this.adItems.get(0));
                }
            }else {
                if (this.adItems.isEmpty())   return;
                videos.add((VideoEntity) this.adItems.get(0));
            }

            s0(videos);
        }
    }

    @Override
    protected int K0(List data, int position) {
        // A negative position, one above the list size, or an empty list gets the plain video
        // type: 0 in list form, 1 in grid form.
        if (position < 0 || position > data.size())     return !listMode ? 1 : 0;
        if (data.isEmpty())     return !listMode ? 1 : 0;
        VideoEntity v = (VideoEntity) data.get(position);
        if (v instanceof AdItem) {
            // Ads get their own types, 6 in list form and 7 in grid form, kept apart from the
            // video row types.
            return listMode ? 6 : 7;
        }

        return  !listMode ? 1 : 0;
    }

    public void setPrimaryColor(int color) {
        itemAdapter.clearSelections();
        final Bundle data = new Bundle();
        // The color_primary key is matched in VideoItemAdapter.bindPayloads, which recolours
        // title, size text, progress bar and checkbox without reloading thumbnails.
        data.putInt("color_primary", color);
        s(0, i(), data);
    }

    public void setItemListener(VideoItemAdapter.VideoItemListener listener) {
        // Only VideoItemAdapter keeps the listener, and it also gates selection toggling there.
        itemAdapter.setListener(listener);
    }

    public void setVideos(List videos) {
        // this.videos is final and is what insertAds copies from, so it is refilled rather than
        // replaced.
        this.videos.clear();
        this.videos.addAll(videos);
        if (!adItems.isEmpty()) {

            insertAds(adItems);
        }else {
            // Without ads, the caller's list is submitted as given.
            s0(videos);
        }

    }
}
