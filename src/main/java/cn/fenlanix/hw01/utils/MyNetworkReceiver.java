/*
 * Shows a translated network-lost toast when a connectivity change broadcast finds no active,
 * connected network.
 */
package cn.fenlanix.hw01.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import cn.fenlanix.hw01.tools.Tools;

/**
 * 网络变化：断网时提示
 */
public class MyNetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered at registration describes the current state rather than a
        // change, so it is skipped along with other actions.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || isInitialStickyBroadcast()) {
            return;
        }
        boolean connected = NetWorkUtils.isNetworkConnected(context);
        Log.i("MyNetworkReceiver", "connected=" + connected);
        if (!connected) {
            MyToast.showShortToast(context, Tools.convertToCurrentLanguage("网络已断开"));
        }
    }
}
