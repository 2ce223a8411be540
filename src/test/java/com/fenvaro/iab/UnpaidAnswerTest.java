/*
 * Checks that every route for unpaid purchases reports "not paid". The simple purchase screen must
 * stay open with RESULT_CANCELED after both plans are tapped. The startup initializer must
 * schedule one periodic refresh, and running that refresh must leave VipChecker false. The older
 * BillingManager must deliver exactly one empty list to each of its callbacks. A second test signs
 * a small purchase JSON with a fresh RSA key to show that Security.verifyPurchase accepts only an
 * untouched payload with a matching key and signature.
 */
package com.fenvaro.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import androidx.startup.AppInitializer;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.NetworkType;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fenvaro.iab.ui.SimplePurchasesActivity;
import com.fenvaro.iab.worker.InAppBillingRefreshWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import fenvaro.iab.lib.vip.VipChecker;
import model.Purchase;
import params.IabFeature;
import security.Security;
import unnamed.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class UnpaidAnswerTest {

    @Test
    public void simplePurchaseScreenRefreshWorkerAndOldBillingManagerAnswerUnpaid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<IabFeature> features = new ArrayList<>();
        features.add(new IabFeature("No ads"));
        // The title and a one-item feature list are passed as intent extras, which is how the
        // screen receives its content.
        Intent intent = new Intent(context, SimplePurchasesActivity.class)
                .putExtra("purchases_title", "Go VIP").putParcelableArrayListExtra("purchases_features", features);
        SimplePurchasesActivity screen = Robolectric.buildActivity(SimplePurchasesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.monthly_purchase_layout).performClick();
        screen.findViewById(R.id.annually_purchase_layout).performClick();
        // With no purchase completed, tapping either plan neither finishes the screen nor changes
        // the default cancelled result.
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // The startup initializer schedules the refresh every 30 minutes on a network; the refresh finds nothing.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Running the initializer directly enqueues the unique periodic work under
        // "InAppBillingRefreshWorker", which is queried by that name below.
        AppInitializer.getInstance(context).initializeComponent(IABInitializer.class);
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("InAppBillingRefreshWorker").get();
        assertEquals(1, work.size());
        assertEquals(NetworkType.CONNECTED, work.get(0).getConstraints().getRequiredNetworkType());
        assertEquals(TimeUnit.MINUTES.toMillis(30), work.get(0).getPeriodicityInfo().getRepeatIntervalMillis());
        // The worker's doWork is called directly through TestListenableWorkerBuilder, apart from
        // the scheduled copy, and returns success even though it finds nothing.
        assertEquals(ListenableWorker.Result.success(),
                TestListenableWorkerBuilder.from(context, InAppBillingRefreshWorker.class).build().doWork());
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh must not have switched the VIP flag on.
        assertFalse(new VipChecker(context).isVip());

        // Each callback appends its list here, so the sizes below show how many times each
        // callback fired.
        List<List<Purchase>> loaded = new ArrayList<>();
        List<List<Purchase>> updated = new ArrayList<>();
        BillingManager old = new BillingManager(screen, new BillingManager.BillingUpdateListener() {
            @Override
            public void onPurchasesLoaded(List<Purchase> records) {
                loaded.add(records);
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> records) {
                updated.add(records);
            }
        });
        // Setup must come before queryPurchases, and both callbacks arrive only after the main
        // looper is drained.
        old.startSetup();
        old.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0).isEmpty());
        assertEquals(1, updated.size());
        assertTrue(updated.get(0).isEmpty());
        // Destroyed at the end so the manager does not outlive the test's activity.
        old.destroy();
    }

    @Test
    public void onlyAPurchaseSignedForTheAppsKeyVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // getEncoded gives the X.509 form of the public key, and NO_WRAP keeps the Base64 on one
        // line, the string form verifyPurchase takes as its key.
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String json = "{\"productId\":\"monthly_purchase\",\"purchaseState\":0}";
        // The first assertion passes only if verifyPurchase checks with the same SHA1withRSA
        // scheme used to sign here.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(key, json, signature));
        // Changing one word of the payload breaks the signature, so verification fails.
        assertFalse(Security.verifyPurchase(key, json.replace("monthly", "annually"), signature));
        // An empty key string is rejected rather than accepted.
        assertFalse(Security.verifyPurchase("", json, signature));
        // A well-formed Base64 string that this key did not sign also fails.
        assertFalse(Security.verifyPurchase(key, json, "bm90IGEgc2lnbmF0dXJl"));
    }
}
