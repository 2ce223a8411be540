package activity.contract;

import android.content.Context;
import android.content.Intent;

import m6.g_2;

/**
 * The caller builds the intent. It is passed through unchanged, and the result keeps both the
 * result code and the returned intent.
 */
public final class IntentContract extends ActivityResultContract {

    public static final IntentContractCompanion Companion = new IntentContractCompanion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return passThroughIntent(context, (Intent) input);
    }

    @Override
    public d.a_2 parseResult(int resultCode, Intent intent) {
        return new d.a_2(resultCode, intent);
    }

    public static final class IntentContractCompanion {
        public IntentContractCompanion(g_2 marker) {
            this();
        }

        private IntentContractCompanion() {
        }
    }

    public Intent passThroughIntent(Context context, Intent input) {
        return input;
    }
}
