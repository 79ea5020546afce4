// Stand-in for the WeChat open SDK's BaseResp: the type of every answer from WeChat, with its error code (0 = ok).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
