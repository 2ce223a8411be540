package unnamed;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

/**
 * Base of the gen-1 screens: an AppCompat activity whose layouts get the skin-aware views, with an
 * overridable up-navigation step.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @NonNull
    @Override
    public AppCompatDelegate getDelegate() {
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        return handleNavigateUp();
    }

    public boolean handleNavigateUp() {
        return super.onSupportNavigateUp();
    }
}
