/*
 * Receives WeChat SDK callbacks: handleIntent passes the intent to onReq or onResp, and both of
 * those finish the activity. A successful authorization response sends its code as an app-local
 * broadcast; failed or other responses send nothing.
 */
package cn.fenlanix.hw01.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调：授权成功时把code广播给JSHandler(登录/绑定)
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不是微信的回调(handleIntent返回false)就直接关闭
        if (!WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID").handleIntent(getIntent(), this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            sendBroadcast(new Intent("cn.fenlanix.hw01.android.intent.action.WX_CODE")
                    .setPackage(getPackageName()).putExtra("code", ((SendAuth.Resp) resp).code));
        }
        finish();
    }
}
