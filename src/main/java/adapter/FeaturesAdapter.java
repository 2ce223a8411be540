/*
 * Shows each IabFeature's text in an inflated iab_item_feature row and colours it on every bind
 * from the style chosen at construction. The adapter keeps the caller's list rather than a copy,
 * so later changes to that list appear only after the caller notifies the adapter. The row count
 * is always the list's current size.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.iab.R;

import java.util.List;

import params.IabFeature;

/**
 * Lists the features a purchase brings, one checked line each. Style 0 draws them light over the
 * purchase screens' background, style 1 dark on the VIP screen.
 */
public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.Holder> {
    private final List<IabFeature> features;
    private final int style;

    public FeaturesAdapter(List<IabFeature> features) {
        this(features, 0);
    }

    /**
     * Any style other than 1, not only 0, gets the light text colour.
     */
    public FeaturesAdapter(List<IabFeature> features, int style) {
        this.features = features;
        this.style = style;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the RecyclerView's layout
        // params, and the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.iab_item_feature, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(features.get(position).getText());
        holder.text.setTextColor(ContextCompat.getColor(holder.text.getContext(),
                style == 1 ? R.color.iab_text_dark : R.color.iab_text_light));
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.feature_text_view);
        }
    }
}
