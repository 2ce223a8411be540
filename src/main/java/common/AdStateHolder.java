package common;

import androidx.lifecycle.MutableLiveData;

/**
 * Whether an app open ad is showing.
 */
public class AdStateHolder extends MutableLiveData<Boolean> {
}
