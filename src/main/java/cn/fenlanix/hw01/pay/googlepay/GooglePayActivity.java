/*
 * Runs one Play purchase for the productid and payid passed in the intent, showing only a centered
 * spinner. onCreate sets up IabHelper and launches the purchase flow with payid attached.
 * onActivityResult forwards the Play result into the helper, which then calls onPurchaseFinished.
 * A successful purchase is saved locally, consumed, and posted to the server for verification on a
 * worker thread, and then the activity finishes. Every failure path shows a toast and finishes.
 */
package cn.fenlanix.hw01.pay.googlepay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.entity.db.GoogleOrderEntity;
import cn.fenlanix.hw01.pay.googlepay.util.IabHelper;
import cn.fenlanix.hw01.pay.googlepay.util.IabResult;
import cn.fenlanix.hw01.pay.googlepay.util.Purchase;
import cn.fenlanix.hw01.thread.GeekThreadManager;
import cn.fenlanix.hw01.thread.ThreadPriority;
import cn.fenlanix.hw01.thread.ThreadType;
import cn.fenlanix.hw01.thread.task.GeekThread;
import cn.fenlanix.hw01.utils.HttpUtils;
import cn.fenlanix.hw01.utils.MyToast;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 谷歌支付：购买 productid（payload 为服务端订单号 payid），成功后记单、消耗并到服务端验证
 */
public class GooglePayActivity extends FragmentActivity {
    /**
     * Request code that handleActivityResult matches so it can route the purchase screen's result
     * back to this flow.
     */
    private static final int RC_BUY = 10001;
    /** 与 HomeActivity 相同的占位公钥：签名校验对任何购买都不通过 */
    private static final String LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    private IabHelper iabHelper;
    private String payid;
    private String productid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code and holds only a progress bar while setup and purchase run.
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        payid = getIntent().getStringExtra("payid");
        productid = getIntent().getStringExtra("productid");
        // Both extras are required; a missing or empty one ends the activity before any billing
        // work starts.
        if (TextUtils.isEmpty(payid) || TextUtils.isEmpty(productid)) {
            fail("订单信息错误");
            return;
        }
        iabHelper = new IabHelper(this, LICENSE_KEY);
        iabHelper.startSetup(result -> {
            // onDestroy sets iabHelper to null, so a setup callback that arrives after destruction
            // is ignored.
            if (iabHelper == null) {
                return;
            }
            if (result.isFailure()) {
                fail(result.getMessage());
                return;
            }
            try {
                // payid travels as the extra data of the buy intent, which ties the Play purchase
                // to the server order.
                iabHelper.launchPurchaseFlow(this, productid, RC_BUY, this::onPurchaseFinished, payid);
            } catch (IabHelper.IabAsyncInProgressException e) {
                fail(e.getMessage());
            }
        });
    }

    private void onPurchaseFinished(IabResult result, Purchase purchase) {
        Log.e("google_pay", result.toString());
        // A null purchase, or a helper already disposed, is treated the same as a failed result.
        if (result.isFailure() || purchase == null || iabHelper == null) {
            fail(result.getMessage());
            return;
        }
        // 先记单：消耗或验证中断时由 CheckPayService 补验
        GoogleOrderEntity order = new GoogleOrderEntity();
        order.setPayid(payid);
        order.setRecp(purchase.getToken());
        order.setProductid(purchase.getSku());
        order.setPackageName(getPackageName());
        order.setOrderid(purchase.getOrderId());
        try {
            // A failed save is only logged, and the flow still goes on to consume and verify.
            DbSeeionHelper.getInstance().saveGoogleOrderData(order);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Verification runs whether or not the consume succeeded; the consume result r is only
            // logged.
            iabHelper.consumeAsync(purchase, (p, r) -> {
                Log.e("google_pay", "consume " + r);
                verifyGooglePayment(order);
                finish();
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // If another helper operation is in progress, the consume is skipped but verification
            // still runs.
            verifyGooglePayment(order);
            finish();
        }
    }

    /**
     * 到服务端验证（POST checkgooglepay）；status 2 表示已入账，删除本地订单
     */
    private void verifyGooglePayment(final GoogleOrderEntity order) {
        // Runs on a worker thread because the HTTP call below blocks until the server answers.
        GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                super.run();
                // nz turns null fields into empty strings, so a missing value is sent empty
                // instead of null being passed to the builder.
                FormBody body = new FormBody.Builder()
                        .add("recp", nz(order.getRecp()))
                        .add("payid", nz(order.getPayid()))
                        .add("packageName", nz(order.getPackageName()))
                        .add("productid", nz(order.getProductid()))
                        .add("orderid", nz(order.getOrderid()))
                        .add("action", "check")
                        .add("type", "rsync")
                        .add("env", "live")
                        .build();
                Request request = new Request.Builder().url(Constant.checkgooglepay).post(body).build();
                // try-with-resources closes the response, which releases the connection even when
                // parsing throws.
                try (Response response = HttpUtils.getOkhttpClick().newCall(request).execute()) {
                    String s = response.body() == null ? "" : response.body().string();
                    // Any other status, a body that is not JSON, or a network error leaves the
                    // local order in place.
                    if (new JSONObject(s).optInt("status") == 2) {
                        DbSeeionHelper.getInstance().deleteGoogleOrderEntity(order.getPayid());
                        MyToast.showShortToast(MyApplication.getMyApplication(), "充值成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ThreadType.NORMAL_THREAD);
    }

    /**
     * Converts null to an empty string for the form values.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private void fail(String message) {
        // Uses the application context for the toast because the activity finishes right after.
        MyToast.showShortToast(MyApplication.getMyApplication(), message);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the helper does not claim, or results that arrive after the helper is gone, fall
        // through to the default handling.
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing unbinds the billing service, and setting the field to null makes any pending
        // callbacks above return early.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
        super.onDestroy();
    }
}
