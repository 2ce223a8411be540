/*
 * Defines the contract for a launch-for-result round trip: subclasses build the launch Intent from
 * an input and map the returned code and Intent to a value.
 */
package activity.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract {

    public abstract Intent createIntent(Context context, Object input);

    public abstract Object parseResult(int resultCode, Intent intent);

    public ContractResult getSynchronousResult(Context context, Object input) {
        // Null by default; a subclass overrides this to supply a result without a launch.
        return null;
    }

    public static final class ContractResult {
        private final Object value;

        public ContractResult(Object value) {

            this.value = value;
        }

        public final Object getValue() {
            return this.value;
        }
    }

}
