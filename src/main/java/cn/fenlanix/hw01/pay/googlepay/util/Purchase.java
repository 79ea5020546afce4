/*
 * Parses one purchase JSON string into fixed fields for order id, SKU, developer payload and
 * token, read through plain getters.
 */
package cn.fenlanix.hw01.pay.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, parsed from the billing service's INAPP_PURCHASE_DATA json.
 */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    /**
     * Throws JSONException only when the string is not a JSON object; a missing field does not
     * throw.
     */
    Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // Prefers a "token" key and falls back to "purchaseToken"; optString gives "" for an
        // absent key, so a missing field yields an empty string, not null.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    /** 下单时传入的 payload（本应用即服务端订单号 payid） */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    /** purchaseToken，用于消耗与服务端验证（recp） */
    public String getToken() {
        return mToken;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
