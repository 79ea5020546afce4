/*
 * Exit prompt built from a fixed layout in which the promo image, the continue button and the exit
 * button all share one click listener supplied by the caller. The caller tells the three apart by
 * view id. setJsonObject shows the image only when the server JSON names one.
 */
package cn.fenlanix.hw01.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.glide.GlideUtils;

/**
 * 退出弹窗：推广图、继续阅读、退出；三处点击都交给调用方的监听
 */
public class ExitApplicationDialog extends Dialog {
    private final ImageView image;

    public ExitApplicationDialog(Context context, int themeResId, View.OnClickListener listener) {
        super(context, themeResId);
        setContentView(R.layout.dialog_exit);
        image = findViewById(R.id.exit_app_dialog_img);
        // The same listener goes on all three views, and nothing here dismisses the dialog, so the
        // caller must do that in its listener.
        image.setOnClickListener(listener);
        findViewById(R.id.exit_dialog_go_button).setOnClickListener(listener);
        findViewById(R.id.exit_dialog_exit_btn).setOnClickListener(listener);
    }

    /**
     * 服务器的退出推广 {url, status, img}：有图就显示
     */
    public void setJsonObject(JSONObject json) {
        // A null object and a missing or empty img key both give an empty string, which hides the
        // image.
        String img = json == null ? "" : json.optString("img");
        image.setVisibility(TextUtils.isEmpty(img) ? View.GONE : View.VISIBLE);
        // Loading is skipped when the image is hidden, so an image loaded earlier stays in the
        // view but is not visible.
        if (!TextUtils.isEmpty(img)) {
            GlideUtils.getInstance().loadImage(img, image);
        }
    }
}
