/*
 * createIntent casts the input and hands it to buildIntentSenderRequest, which builds a new Intent
 * on each call; parseResult does no decoding of extras, and the shared Companion holds no state.
 */
package activity.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Wraps the IntentSenderRequest input as an extra of a fixed action. The result keeps the raw result code and
 * intent.
 */
public final class IntentSenderContract extends ActivityResultContract {
    public static final IntentSenderContractCompanion Companion = new IntentSenderContractCompanion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        // An input that is not an IntentSenderRequest throws ClassCastException at this cast.
        return buildIntentSenderRequest(context, (IntentSenderRequest) input);
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    /**
     * Companion has no members besides its constructors; the public one ignores its marker and
     * delegates to the private one.
     */
    public static final class IntentSenderContractCompanion {
        public IntentSenderContractCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private IntentSenderContractCompanion() {
        }
    }

    public Intent buildIntentSenderRequest(Context context, IntentSenderRequest input) {
        // The context argument is unused; the request travels as the single extra under one fixed
        // key.
        return new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input);
    }
}
