/*
 * Launches the caller's own Intent and hands back the raw result code and data Intent wrapped in
 * an ActivityResult.
 */
package activity.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntentContract extends ActivityResultContract {

    public static final IntentContractCompanion Companion = new IntentContractCompanion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        // The input must be an Intent; any other type throws ClassCastException at this cast.
        return passThroughIntent(context, (Intent) input);
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    public static final class IntentContractCompanion {
        public IntentContractCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private IntentContractCompanion() {
        }
    }

    /**
     * Returns the very same Intent object, unchanged; the context argument is not used.
     */
    public Intent passThroughIntent(Context context, Intent input) {
        return input;
    }
}
