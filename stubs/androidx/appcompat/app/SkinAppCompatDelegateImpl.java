// Stand-in for the skin-support library (not served by any registry): its AppCompat delegate, which
// an activity returns from getDelegate() so that its layouts get the skin-aware views of the
// inflaters added to the skin manager. It sits in AppCompat's package to extend its delegate.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import skin.support.SkinCompatManager;

/**
 * AppCompat delegate that asks the skin manager's inflaters first for each view of a layout.
 */
public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {
    private static final Map<Activity, AppCompatDelegate> sDelegates = new WeakHashMap<>();

    private final Activity activity;

    private SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
        this.activity = activity;
    }

    /** Returns the activity's delegate, made on the first call and kept until the activity ends. */
    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        AppCompatDelegate delegate = sDelegates.get(activity);
        if (delegate == null) {
            delegate = new SkinAppCompatDelegateImpl(activity, callback);
            sDelegates.put(activity, delegate);
        }
        return delegate;
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        SkinCompatManager manager = SkinCompatManager.getInstance();
        View view = manager != null ? manager.createView(context, name, attrs) : null;
        return view != null ? view : super.createView(parent, name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sDelegates.remove(activity);
    }
}
