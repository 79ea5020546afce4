/*
 * Points the web fragment at usercenter.do and lets the page change the avatar. An
 * Event.uploadIcon on RxBus is subscribed in onViewCreated and opens the system image picker
 * through AppUtils.runOnUI. The picked image is decoded and uploaded with HttpUtils.uploadIcon,
 * and the page reloads after the server replies. Both subscriptions are kept in the inherited
 * disposables.
 */
package cn.fenlanix.hw01.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.browser.SmartRefreshWebFragment;
import cn.fenlanix.hw01.event.Event;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.utils.AppUtils;
import cn.fenlanix.hw01.utils.HttpUtils;
import cn.fenlanix.hw01.utils.MyToast;
import cn.fenlanix.hw01.utils.RxBus;
import cn.fenlanix.hw01.utils.RxUtil;

/**
 * "我的"标签：服务器页面 usercenter.do，另可选图片作头像
 */
public class PersonWebFragment extends SmartRefreshWebFragment {

    /**
     * Only this code is accepted in onActivityResult; it differs from the 0x52 used by the native
     * person screen.
     */
    static final int REQUEST_PICK_ICON = 0x51;

    public void setTag(String tag) {
        TAG = "PersonWebFragment-" + tag; // HomeActivity给的标记("new")，用于日志
    }

    @Override
    public String getUrl() {
        return HttpUtils.buildP30(Constant.HOST + "usercenter.do");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 网页里的"上传头像"(JSHandler在JS线程上发出)
        disposables.add(RxBus.getInstance().toObservable(Event.uploadIcon.class)
                .subscribe(e -> AppUtils.runOnUI(this::showPhotoSelect), Throwable::printStackTrace));
    }

    /** 打开系统图片选择 */
    public void showPhotoSelect() {
        if (!isAdded()) return;
        startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_ICON);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful pick for this request code that came with an intent goes on.
        if (requestCode != REQUEST_PICK_ICON || resultCode != Activity.RESULT_OK || intent == null) return;
        Uri uri = intent.getData();
        Bitmap icon = uri == null ? null : Tools.decodeImage(getContext(), uri);
        if (icon == null) return;
        // The upload goes through RxUtil::toSimpleSingle via compose, and the subscription joins
        // disposables with the others.
        disposables.add(HttpUtils.uploadIcon(icon)
                .compose(RxUtil::toSimpleSingle)
                .subscribe(result -> {
                    // The toast needs a message and a context; the page reloads after any reply so
                    // it shows the current avatar, while an error is only printed.
                    if (result.getMessage() != null && getContext() != null) {
                        MyToast.showShortToast(getContext(), result.getMessage());
                    }
                    loadPage();
                }, Throwable::printStackTrace));
    }
}
