/*
 * Home promo popup whose image the caller loads through getImageView. Tapping the image opens the
 * popup JSON's link in a browser activity when a link is present, and the close view only
 * dismisses.
 */
package cn.fenlanix.hw01.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import org.json.JSONObject;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.tools.Tools;

/**
 * 首页活动弹窗：图片由调用方加载（getImageView），点图打开 link，× 关闭
 */
public class HomeDialog extends Dialog {
    private final ImageView imageView;

    public HomeDialog(Context context, int themeResId, JSONObject popwindo) {
        super(context, themeResId);
        setContentView(R.layout.dialog_home);
        imageView = findViewById(R.id.home_dialog_img);
        imageView.setOnClickListener(v -> {
            // The link is read at click time from the captured JSON. A null JSON or an absent key
            // gives an empty string, and then nothing is opened.
            String link = popwindo == null ? "" : popwindo.optString("link");
            if (!TextUtils.isEmpty(link)) {
                Tools.openBroActivity(getContext(), link);
            }
            // Runs whether or not a link was opened, so any tap on the image closes the popup.
            dismiss();
        });
        findViewById(R.id.home_dialog_close).setOnClickListener(v -> dismiss());
    }

    public ImageView getImageView() {
        return imageView;
    }
}
