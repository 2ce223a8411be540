package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import model.Purchase;

/**
 * A screen's view of the app's billing manager (billing.BillingManager): after startSetup the listener
 * hears the verified purchases as onPurchasesLoaded, after queryPurchases as onPurchasesUpdated, each
 * time they change, until destroy.
 */
public class BillingManager {

    public interface BillingUpdateListener {
        default void onBillingUpdated(String productId) {
        }

        default void onPurchasesLoaded(List<Purchase> records) {
        }

        default void onPurchasesUpdated(List<Purchase> records) {
        }

        default void onBillingError(String error, int code) {
        }
    }

    private final billing.BillingManager manager;
    private final LiveData<List<Purchase>> purchases;
    private final Observer<List<Purchase>> loaded;
    private final Observer<List<Purchase>> updated;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingManager(Activity activity, BillingUpdateListener listener) {
        this.manager = billing.BillingManager.Companion.getInstance(activity.getApplication());
        this.purchases = FlowLiveDataConversions.asLiveData(manager.getPurchasesFlow());
        this.loaded = listener::onPurchasesLoaded;
        this.updated = listener::onPurchasesUpdated;
    }

    public void startSetup() {
        purchases.removeObserver(loaded);
        // The first answer comes after the caller's current work, as after a billing connection:
        // screens start billing before their views exist.
        handler.post(() -> purchases.observeForever(loaded));
        manager.refreshPurchases();
    }

    /** Each call hears the purchases again, changed or not. */
    public void queryPurchases() {
        purchases.removeObserver(updated);
        purchases.observeForever(updated);
        manager.refreshPurchases();
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        purchases.removeObserver(loaded);
        purchases.removeObserver(updated);
    }
}
