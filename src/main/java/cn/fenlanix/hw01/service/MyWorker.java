/*
 * Background job that MyFirebaseMessagingService enqueues for data messages; it only writes a log
 * line.
 */
package cn.fenlanix.hw01.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    private static final String TAG = "MyWorker";

    public MyWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    @NonNull
    public Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        // Reports success at once, so WorkManager never retries it.
        return Result.success();
    }
}
