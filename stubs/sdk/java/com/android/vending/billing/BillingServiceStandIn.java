/*
 * Stand-in: the Play Store's in-app billing service (the one bound with action
 * "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending").
 * It answers unpaid: billing supported, nothing owned, every buy intent refused
 * (ITEM_UNAVAILABLE), every consume ITEM_NOT_OWNED. Not in the manifest: the host registers
 * its binder for the bind intent (create it with Robolectric.buildService(...).create().get()).
 * Tests alone may set paid = true: then the purchases they put in owned are owned (and
 * consumable), and buy intents succeed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class BillingServiceStandIn extends Service {
    /** Test-only switch; false = unpaid. */
    public static volatile boolean paid;
    /** Test-only, read while paid: owned purchases as {INAPP_PURCHASE_DATA json, INAPP_DATA_SIGNATURE}. */
    public static final List<String[]> owned = new CopyOnWriteArrayList<>();

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_NOT_OWNED = 8;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            if (!paid) {
                b.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
                return b;
            }
            Intent buy = new Intent().setPackage(packageName)
                    .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
            b.putInt("RESPONSE_CODE", OK);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, buy,
                    PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            if (paid) {
                for (String[] p : owned) {
                    items.add(field(p[0], "productId"));
                    data.add(p[0]);
                    signatures.add(p[1]);
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", OK);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            if (paid && purchaseToken != null) {
                for (String[] p : owned) {
                    if (purchaseToken.equals(field(p[0], "purchaseToken"))) {
                        owned.remove(p);
                        return OK;
                    }
                }
            }
            return ITEM_NOT_OWNED;
        }
    };

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
