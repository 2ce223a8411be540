/*
 * Overrides only the add animation of DefaultItemAnimator. A new row starts at 80% size and scales
 * to full size over the add duration with the supplied interpolator, and moves, removals and
 * changes keep the default behaviour.
 */
package animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The default item animations, except that added rows grow in with the given interpolator.
 */
public class OvershootItemAnimator extends DefaultItemAnimator {

    private final Interpolator interpolator;

    public OvershootItemAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        // Scale runs as 0.8 + 0.2 × the interpolated value, so an interpolator that returns 1.1
        // mid-run briefly shows 1.02.
        view.animate().scaleX(1f).scaleY(1f).setInterpolator(interpolator).setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's property animator is reused, so the listener is cleared here
                        // before it can fire for a later animation of the same view.
                        view.animate().setListener(null);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        dispatchAddFinished(holder);
                    }
                }).start();
        // False tells RecyclerView that no later runPendingAnimations call is needed, because the
        // animation has already started.
        return false;
    }
}
