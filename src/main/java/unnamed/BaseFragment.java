package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the gen-1 fragments, hosted by a {@link BaseActivity}.
 */
public abstract class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) requireActivity();
    }

    public Context getAppContext() {
        return requireContext().getApplicationContext();
    }
}
