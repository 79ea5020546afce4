/*
 * Drives in-app billing through a bound service. startSetup binds the service and checks support,
 * and launchPurchaseFlow, consumeAsync and queryInventoryAsync must then each claim the single
 * async slot held in mAsyncOperation. Consume and query make their blocking service calls on new
 * threads and release the slot through finishAsync on the main handler. The purchase flow releases
 * the slot right away on failure, and otherwise in handleActivityResult. mService is set only
 * after a successful support check and is cleared on disconnect or dispose; requireService turns a
 * missing service into an IabException.
 */
package cn.fenlanix.hw01.pay.googlepay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Play in-app billing (v3, "inapp" items) over the billing service's AIDL interface.
 * Listeners are called on the main thread. Only one async operation runs at a time; starting
 * another throws IabAsyncInProgressException. Every purchase is checked against the base64 RSA
 * public key given to the constructor (SHA1withRSA); purchases that fail the check are not
 * reported as owned or bought.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Billing API version passed to every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * Item type used for every call; no other item type is requested here.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    // 计费服务的返回码
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also used as the result code when the service cannot be bound or has disconnected.
     */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // IabHelper 自己的错误码
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_MISSING_TOKEN = -1007;

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Carries callbacks from the worker threads back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because worker threads read it through requireService while the main thread may
     * clear it on disconnect or dispose.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set only by a successful support check; launch, consume and query require it through
     * checkSetupDone.
     */
    private boolean mSetupDone;
    /**
     * Once true, connection callbacks and callbacks posted through finishAsync are dropped.
     */
    private volatile boolean mDisposed;
    /** 正在进行的异步操作，null 表示空闲 */
    private String mAsyncOperation;
    /**
     * Request code of the pending purchase flow, compared in handleActivityResult.
     */
    private int mRequestCode;
    /**
     * Non-null only while a purchase flow is waiting for its activity result.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        /** info is null on failure */
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Thrown by flagStartAsync when an operation already holds the async slot.
     */
    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context when one is available, so the service binding does not
        // hold an activity.
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service and checks that it supports v3 in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A helper can be set up only once and cannot be reused after dispose.
        if (mDisposed || mSetupDone) {
            throw new IllegalStateException("IabHelper already set up or disposed");
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is dropped without calling the listener.
                if (mDisposed) {
                    return;
                }
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                // asInterface returns null only when the binder is null.
                if (service == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        // Any nonzero response reaches the listener as the failure code.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support.");
                        // Only a supported service is kept; otherwise mSetupDone stays false and
                        // later operations throw IllegalStateException.
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            mService = service;
                            mSetupDone = true;
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                // Runs on the main thread, where ServiceConnection callbacks are delivered.
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mSetupDone stays true, so later operations pass checkSetupDone and then fail
                // with billing unavailable from requireService.
                mService = null;
            }
        };
        // bindService needs an explicit intent, so the billing package is set on it.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        boolean bound;
        try {
            // bindService can throw, for example a SecurityException, so any runtime failure is
            // treated like a failed bind.
            bound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            bound = false;
        }
        // On a failed bind the listener is called synchronously, before startSetup returns.
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** Unbinds; no listener is called afterwards. */
    public void dispose() {
        // Cleared before unbinding so that no new operation passes checkSetupDone.
        mSetupDone = false;
        if (mServiceConn != null) {
            try {
                // unbindService throws if the connection was never registered, and that exception
                // is ignored.
                mContext.unbindService(mServiceConn);
            } catch (RuntimeException ignored) {
            }
        }
        mDisposed = true;
        mService = null;
        mServiceConn = null;
        // With the purchase listener gone, a late handleActivityResult returns false.
        mPurchaseListener = null;
    }

    /**
     * Owned, signature-checked purchases, queried on a background thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws IllegalStateException before setup; the async slot is claimed only after that
        // check passes.
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            // Starts as success and is replaced by the exception's result if the query fails, in
            // which case inv stays null.
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inv = null;
            try {
                inv = queryInventory();
            } catch (IabException e) {
                result = e.getResult();
            }
            final IabResult r = result;
            final Inventory i = inv;
            // The slot is released on the main thread just before the listener runs.
            finishAsync(() -> listener.onQueryInventoryFinished(r, i));
        }, "iab-query").start();
    }

    private Inventory queryInventory() throws IabException {
        Inventory inv = new Inventory();
        // The service is read once, so a disconnect partway through cannot swap services between
        // pages.
        IInAppBillingService service = requireService();
        String continueToken = null;
        boolean verificationFailed = false;
        try {
            // Pages through owned items: each call passes the continuation token from the previous
            // page, and the loop ends when no token comes back.
            do {
                Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Both lists must be present and of equal length, because each data entry is
                // paired with the signature at the same index.
                if (!owned.containsKey("INAPP_PURCHASE_ITEM_LIST") || data == null || signatures == null
                        || data.size() != signatures.size()) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                }
                for (int i = 0; i < data.size(); i++) {
                    // A purchase that fails verification is left out, but the rest of the page is
                    // still read.
                    if (verifyPurchase(data.get(i), signatures.get(i))) {
                        inv.addPurchase(new Purchase(data.get(i)));
                    } else {
                        Log.w(TAG, "Purchase signature verification FAILED");
                        verificationFailed = true;
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (org.json.JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        // Any unverified purchase fails the whole query, and the verified purchases already
        // gathered in inv are discarded.
        if (verificationFailed) {
            throw new IabException(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (querying owned items).");
        }
        return inv;
    }

    /**
     * Consumes an owned purchase on a background thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(() -> {
            IabResult result;
            try {
                // Runs on the worker thread because consumePurchase is a blocking service call.
                consume(purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            } catch (IabException e) {
                result = e.getResult();
            }
            final IabResult r = result;
            // Gives the listener the same purchase it was asked to consume, together with the
            // outcome.
            finishAsync(() -> listener.onConsumeFinished(purchase, r));
        }, "iab-consume").start();
    }

    private void consume(Purchase purchase) throws IabException {
        String token = purchase.getToken();
        // A purchase with an empty token is rejected before any service call is made.
        if (TextUtils.isEmpty(token)) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            // A nonzero response becomes an IabException that carries that code.
            int response = requireService().consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.", e);
        }
    }

    /**
     * Starts the Play purchase screen for sku; the result arrives through handleActivityResult,
     * which the activity must forward from onActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // Both checks run before the try, so their exceptions reach the caller instead of the
        // listener.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buyIntentBundle = requireService().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            // BUY_INTENT holds the PendingIntent that opens the purchase screen.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // This is the only path that keeps the async slot claimed, and it stays claimed until
            // handleActivityResult releases it.
            if (response == BILLING_RESPONSE_RESULT_OK && pendingIntent != null) {
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The result returns to act's onActivityResult with requestCode, and the activity
                // must forward it to handleActivityResult.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            // An OK response that comes without a PendingIntent is reported as a bad response, not
            // as success.
            failure = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        } catch (IabException e) {
            // Here an IabException comes from requireService when the service has disconnected.
            failure = e.getResult();
        }
        // Every failure path releases the slot and calls the listener synchronously with a null
        // purchase.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * @return true when the result belonged to the purchase flow (and was handled)
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or results arriving when no flow is pending, are left
        // to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is taken and cleared first, so a repeated result with the same code is not
        // delivered twice.
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK, so a RESULT_OK that carries data can reach the
        // success branch.
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // RESULT_OK with code 0 goes on to the signature check; RESULT_OK with any other code
        // reports that code; any other resultCode is reported as a user cancellation.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase = null;
            IabResult result;
            // The signature is checked over the raw purchase JSON string before that string is
            // parsed.
            if (!verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (org.json.JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
            listener.onIabPurchaseFinished(result, purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled."), null);
        }
        return true;
    }

    /** RESPONSE_CODE of a bundle; absent means OK (as the service sends it). */
    private static int getResponseCode(Bundle b) {
        // A null bundle returns OK, the same as a bundle without the key.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Integer and Long values both pass through Number, so a Long 7 gives 7; a value of any
        // other type is a bad response.
        return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /** SHA1withRSA signature of signedData against the constructor's base64 X.509 public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // Empty data, an empty key or an empty signature fail at once, without calling the crypto
        // APIs.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and rebuilt on every call; a malformed key throws into the catch
            // below, which returns false.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // Verifies over the UTF-8 bytes of the exact string that was received.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    private IInAppBillingService requireService() throws IabException {
        // Read once into a local, so a concurrent disconnect cannot null the field between the
        // check and the use.
        IInAppBillingService service = mService;
        if (service == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service disconnected.");
        }
        return service;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            // Unchecked because calling before setup is a usage error, not a billing result.
            throw new IllegalStateException("IabHelper is not set up. Can't perform operation: " + operation);
        }
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // synchronized so the check and the claim happen as one step; a second caller gets the
        // running operation's name in the message.
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    /** Ends the async operation and calls back on the main thread (not after dispose). */
    private void finishAsync(Runnable callback) {
        // The slot is released and the callback runs in the same main-thread task, so a listener
        // can start the next operation right away.
        mMainHandler.post(() -> {
            flagEndAsync();
            // After dispose the slot is still released, but the listener is skipped.
            if (!mDisposed) {
                callback.run();
            }
        });
    }
}
