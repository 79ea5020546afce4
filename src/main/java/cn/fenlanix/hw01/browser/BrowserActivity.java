/*
 * Opens a URL in a SmartRefreshWebFragment placed in browser_container and finishes at once when
 * pageUrl yields nothing. On recreation the fragment restored by the fragment manager is reused
 * instead of adding a second one. onActivityResult forwards results of requests the activity
 * itself started to that fragment.
 */
package cn.fenlanix.hw01.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.fenlanix.hw01.R;

/**
 * 内置浏览器：在SmartRefreshWebFragment里打开extra "go_url"
 */
public class BrowserActivity extends FragmentActivity {

    private Fragment webFragment;

    /** 要打开的地址；SearchActivity等子类给出自己的服务器页面 */
    protected String pageUrl() {
        return getIntent().getStringExtra("go_url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        webFragment = getSupportFragmentManager().findFragmentById(R.id.browser_container);
        if (webFragment != null) return; // 重建时沿用已有的Fragment
        String url = pageUrl();
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        webFragment = SmartRefreshWebFragment.getInstance(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.browser_container, webFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity自己发起的请求(如Facebook登录)交给网页Fragment里的CallbackManager；
        // Fragment发起的请求(高16位非0)已由FragmentActivity分发
        if ((requestCode >> 16) == 0 && webFragment != null) {
            // Example: a request code of 100 shifts to 0 and is forwarded, while 0x10064 shifts to
            // 1 and is skipped.
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
