package activity.contract;

import android.content.Context;
import android.content.Intent;

import d.f_2;

import m6.g_2;

/**
 * Wraps the f_2 input as an extra of a fixed action. The result keeps the raw result code and
 * intent.
 */
public final class IntentSenderContract extends ActivityResultContract {
    public static final IntentSenderContractCompanion Companion = new IntentSenderContractCompanion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return buildIntentSenderRequest(context, (f_2) input);
    }

    @Override
    public d.a_2 parseResult(int resultCode, Intent intent) {
        return new d.a_2(resultCode, intent);
    }

    public static final class IntentSenderContractCompanion {
        public IntentSenderContractCompanion(g_2 marker) {
            this();
        }

        private IntentSenderContractCompanion() {
        }
    }

    public Intent buildIntentSenderRequest(Context context, f_2 input) {
        Intent putExtra = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input);
        return putExtra;
    }
}
