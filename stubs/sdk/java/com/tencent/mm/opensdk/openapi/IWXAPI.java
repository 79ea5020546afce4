// Stand-in for the WeChat open SDK's IWXAPI: the app's handle on WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    /** @return whether the request was handed to WeChat */
    boolean sendReq(BaseReq req);

    /** @return whether the intent came from WeChat (its answer then goes to the handler) */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
