/*
 * Requests runtime permissions and reports them as a map from permission name to granted flag.
 * Before any launch, getSynchronousResult checks every permission with ContextCompat and, when all
 * are held, returns a ContractResult whose map marks each one true; otherwise it returns null.
 * createIntent routes the String[] input through the companion's createRequestIntent, and
 * parseResult reads the permission names and grant results back from the returned Intent's extras.
 */
package activity.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;

public final class PermissionsContract extends ActivityResultContract {

    public static final PermissionsContractCompanion Companion = new PermissionsContractCompanion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return buildIntent(context, (String[]) input);
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        // Any code but RESULT_OK, a null intent or a missing extra gives the same
        // MapsKt.emptyMap() result.
        if (resultCode != Activity.RESULT_OK) {
            return MapsKt.emptyMap();

        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) {
            return MapsKt.emptyMap();
        }
        Collection grantedFlags = new ArrayList(grantResults.length);
        // One flag per grant result, kept in array order.
        for (int grantResult : grantResults) {
            grantedFlags.add(grantResult == PackageManager.PERMISSION_GRANTED);
        }
        // Nulls are dropped from the names before zipping, and zip stops at the shorter list, so
        // names [A, null, B] with results [0, -1] give {A=true, B=false}; a later duplicate name
        // overwrites the earlier entry.
        return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(permissions), grantedFlags));

    }

    public static final class PermissionsContractCompanion {
        public PermissionsContractCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private PermissionsContractCompanion() {
        }

        public final Intent createRequestIntent(String[] input) {
            return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);

        }
    }

    @Override
    public ContractResult getSynchronousResult(Context context, Object input) {
        return checkSelfPermissions(context, (String[]) input);
    }

    public Intent buildIntent(Context context, String[] input) {
        return PermissionsContract.Companion.createRequestIntent(input);
    }

    public ContractResult checkSelfPermissions(Context context, String[] input) {
        // An empty request counts as satisfied at once, with an empty map rather than null.
        if (input.length == 0) {
            return new ContractResult(MapsKt.emptyMap());
        }
        for (String permission : input) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // One permission that is not granted is enough to return null, without checking
                // the rest.
                return null;
            }
        }
        // The capacity is sized from the input count with a floor of 16; for example, three
        // permissions still get capacity 16.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16);
        Map linkedHashMap = new LinkedHashMap(capacity);
        // Insertion order follows the input array, and duplicate names collapse to one key.
        for (String permission : input) {
            Pair pair = TuplesKt.to(permission, Boolean.TRUE);
            linkedHashMap.put(pair.getFirst(), pair.getSecond());
        }
        return new ContractResult(linkedHashMap);

    }
}
