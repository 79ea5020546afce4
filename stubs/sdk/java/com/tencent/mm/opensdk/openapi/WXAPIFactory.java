// Stand-in for the WeChat open SDK's WXAPIFactory: WeChat is never reachable, so requests are not sent
// (sendReq answers false) and no intent is ever WeChat's (handleIntent answers false and calls nothing).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                Log.i("WXAPI", "stand-in: WeChat is not available, request not sent (" + appId + ")");
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
