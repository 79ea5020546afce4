/*
 * Keeps retrying server verification of Google Play purchases that are still stored locally. Once
 * started, a Timer thread runs queryAndReportGoogle at once and then every two minutes. Each run
 * loads the pending GoogleOrderEntity rows from DbSeeionHelper and, for each one, submits a form
 * POST as a task to GeekThreadManager. verifyPaymentResult parses the reply and deletes the stored
 * order by payid only when the JSON status is 2, so an order that fails, errors or gets another
 * status stays in the database and is sent again on the next run. The only state is timer and
 * isTimerRunning, which startTimer sets and stopTimer clears.
 */
package cn.fenlanix.hw01.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.entity.db.GoogleOrderEntity;
import cn.fenlanix.hw01.thread.GeekThreadManager;
import cn.fenlanix.hw01.thread.ThreadPriority;
import cn.fenlanix.hw01.thread.ThreadType;
import cn.fenlanix.hw01.thread.task.GeekThread;
import cn.fenlanix.hw01.utils.HttpUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPayService extends Service {

    /**
     * Period between runs in milliseconds: 2 * 60 * 1000 = 120000, so two minutes.
     */
    private static final long DELAY_TIME = 2 * 60 * 1000;

    private Timer timer;

    private boolean isTimerRunning;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every startService call reaches onStartCommand; the flag stops a second Timer from being
        // created while one is running.
        if (!isTimerRunning) {

            startTimer();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startTimer() {

        // Cancels any earlier Timer first, so two schedules never fire side by side.
        stopTimer();

        timer = new Timer();
        // A delay of 0 runs the first check immediately; the task then repeats every DELAY_TIME on
        // the Timer's own background thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                queryAndReportGoogle();
            }
        }, 0, DELAY_TIME);
        isTimerRunning = true;
    }

    /**
     * 查询google支付未验证的内容，并上报服务器
     */
    private void queryAndReportGoogle() {
        DbSeeionHelper dbSeeionHelper = DbSeeionHelper.getInstance();

        List<GoogleOrderEntity> googleOrderData = dbSeeionHelper.getGoogleOrderDataFromDB();

        // With no pending orders there is nothing to send on this run.
        if (googleOrderData == null || googleOrderData.size() == 0) {
            return;
        }
        for (GoogleOrderEntity googleOrderEntity : googleOrderData) {
            Log.e("google_pay未验证订单内容", googleOrderEntity.toString());
            reportGoogleServer(googleOrderEntity);
        }
    }

    /**
     * 上传google支付验证
     */

    private void reportGoogleServer(GoogleOrderEntity googleOrderEntity) {
        if (googleOrderEntity == null) {
            return;
        }
        // Only the entity itself is null-checked; its fields are passed on exactly as stored.
        verifyGooglePayment(googleOrderEntity.getPayid(), googleOrderEntity.getRecp(),
                googleOrderEntity.getProductid(),
                googleOrderEntity.getPackageName(), googleOrderEntity.getOrderid());

    }

    private synchronized void verifyGooglePayment(final String payid,
                                                  final String recp,
                                                  final String productid,
                                                  final String packageName,
                                                  final String orderid) {
        // The blocking HTTP call is wrapped in a GeekThread task and submitted to
        // GeekThreadManager rather than performed directly in this method.
        GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                super.run();
                FormBody.Builder formbuilder = new FormBody.Builder();
                formbuilder.add("recp", recp);
                formbuilder.add("payid", payid);
                formbuilder.add("packageName", packageName);
                formbuilder.add("productid", productid);
                formbuilder.add("orderid", orderid);
                formbuilder.add("orderid", orderid);
                formbuilder.add("action", "check");
                formbuilder.add("type", "rsync");
                formbuilder.add("env", "live");
                Request request = new Request.Builder()
                        .url(Constant.checkgooglepay)
                        .post(formbuilder.build()).build();
                Call call = HttpUtils.getOkhttpClick().newCall(request);
                try {
                    // call.execute() blocks until the reply arrives; any network or read failure
                    // lands in the catch below and leaves the order in the database for the next
                    // run.
                    Response response = call.execute();
                    Log.e("resonese", response.toString());
                    String result = response.body().string();

                    verifyPaymentResult(result, payid);

                    Log.e("resonesedasdas", result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ThreadType.NORMAL_THREAD);

    }

    /**
     * 验证支付结果，并删除数据库
     */
    private void verifyPaymentResult(String result, String payid) {
        // Without a body to parse or a payid to delete by, the order is left as it is.
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(payid)) {
            return;
        }
        try {

            JSONObject jsonObject = new JSONObject(result);
            // getInt throws JSONException when the key is missing or not numeric, and the catch
            // below swallows it.
            int status = jsonObject.getInt("status");
            // Only status 2 removes the row; a reply such as {"status":1} leaves the order to be
            // resent two minutes later.
            if (status == 2) {
                /*google支付验证成功*/
                System.out.println("google_pay充值成功" + payid);
                DbSeeionHelper.getInstance().deleteGoogleOrderEntity(payid);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void stopTimer() {

        // Clearing the flag lets the next onStartCommand start a new Timer.
        isTimerRunning = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used as a started service only; returning null means clients cannot bind to it.
        return null;
    }
}
