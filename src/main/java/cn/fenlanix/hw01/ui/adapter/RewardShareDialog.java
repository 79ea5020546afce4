/*
 * Shows a share-for-reward prompt built from a JSON command; its share button closes the dialog
 * and hands the title and URL to ShareWindow.shareText. The constructor reads title, money and url
 * from the Data object, leaving empty strings when parsing fails, and prefixes relative URLs with
 * Constant.HOST. The context and an owner Handler come from VideoEgoldDialog helpers. show and
 * dismiss run directly on the owner's looper and post themselves to it from any other thread.
 */
package cn.fenlanix.hw01.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.dialog.ShareWindow;
import cn.fenlanix.hw01.dialog.VideoEgoldDialog;

/**
 * 网页 dodrawshare 的分享领奖弹窗：命令 {Action, Data{title, money, url}}，分享（系统分享面板）或关闭。
 * 由 JS 线程创建与 show：窗口工作都在主线程做。
 */
public class RewardShareDialog extends Dialog {
    private final Handler owner;
    private String title = "";
    private String money = "";
    private String url = "";

    public RewardShareDialog(Context context, int themeResId, String command) {
        super(VideoEgoldDialog.withLooper(context), themeResId);
        owner = VideoEgoldDialog.mainOwned(this);
        // A malformed command is swallowed, leaving the fields empty so onCreate falls back to its
        // default title and message.
        try {
            JSONObject data = new JSONObject(command).optJSONObject("Data");
            if (data != null) {
                title = data.optString("title");
                money = data.optString("money");
                url = data.optString("url");
            }
        } catch (Exception ignored) {
        }
        // A URL not starting with "http" is taken as a server path, e.g. "share/7" becomes
        // Constant.HOST + "share/7"; an empty url stays empty.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = Constant.HOST + url;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        TextView titleView = findViewById(R.id.confirm_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(TextUtils.isEmpty(title) ? "分享领奖励" : title);
        ((TextView) findViewById(R.id.confirm_message)).setText(TextUtils.isEmpty(money)
                ? "分享给好友，一起领奖励" : "奖励 " + money + "\n分享给好友，一起领奖励");
        TextView share = findViewById(R.id.confirm_yes);
        share.setText(R.string.uib_share);
        share.setOnClickListener(v -> {
            dismiss();
            ShareWindow.shareText(getContext(), TextUtils.isEmpty(title) ? "分享领奖励" : title, url);
        });
        TextView close = findViewById(R.id.confirm_cancel);
        close.setText(R.string.uib_close);
        close.setOnClickListener(v -> dismiss());
    }

    @Override
    public void show() {
        // Calls super.show directly when already on the owner looper, otherwise posts it there, so
        // window work never runs on the calling thread.
        if (Looper.myLooper() == owner.getLooper()) super.show();
        else owner.post(super::show);
    }

    @Override
    public void dismiss() {
        // Same thread rule as show; this also covers the share button's dismiss and the close
        // button.
        if (Looper.myLooper() == owner.getLooper()) super.dismiss();
        else owner.post(super::dismiss);
    }
}
