package provider;

import android.content.Context;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenvaro.hdvideoplayer4.R;

import entity.VideoEntity;

/**
 * Provider of VideoAdapter's ad-unit rows, view types 8 (list) and 9 (grid). It draws the empty
 * ad placeholder; the adapter gives no row these types while no ad loads.
 */
public class AdItemProvider extends BaseItemProvider<VideoEntity> {
    private boolean listMode;

    public AdItemProvider(Context context, boolean isNight) {
        setContext(context);
    }

    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    public void refreshColor() {
    }

    public void setDarkMode(boolean dark) {
    }

    @Override
    public int getItemViewType() {
        return listMode ? 8 : 9;
    }

    @Override
    public int getLayoutId() {
        return listMode ? R.layout.D : R.layout.C;
    }

    @Override
    public void convert(BaseViewHolder helper, VideoEntity item) {
    }
}
