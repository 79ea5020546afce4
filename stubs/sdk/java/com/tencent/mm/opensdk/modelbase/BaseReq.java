// Stand-in for the WeChat open SDK's BaseReq: the type of every request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
