package callback;

import kotlin.Unit;

/**
 * The result of loading an app open ad.
 */
public interface AdRequestCallback extends AdLoadCallback<Unit> {
}
