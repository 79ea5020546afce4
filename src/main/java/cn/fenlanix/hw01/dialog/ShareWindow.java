/*
 * Popup panel for sharing a book. It builds the book page URL once from the host constant and
 * bookId, then offers the system share chooser, copying the URL to the clipboard, or cancel. Each
 * option dismisses the window first. shareText is static and works without a window.
 */
package cn.fenlanix.hw01.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.utils.MyToast;

/**
 * 分享书的面板：系统分享（书页链接）、复制链接、取消
 */
public class ShareWindow extends PopupWindow {

    public ShareWindow(Context context, int mode, String bookId) {
        // Inflated with a null parent and sized full width by content height. The last argument
        // makes it focusable, so it receives touches and the back key.
        super(LayoutInflater.from(context).inflate(R.layout.window_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Example: a bookId of 42 gives HOST followed by books/42, and a null bookId becomes the
        // text null in the URL.
        String url = Constant.HOST + "books/" + bookId;
        // A transparent background together with outside-touchable lets a tap outside the panel
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View root = getContentView();
        root.findViewById(R.id.share_system).setOnClickListener(v -> {
            dismiss();
            shareText(context, "好书推荐", url);
        });
        root.findViewById(R.id.share_copy).setOnClickListener(v -> {
            dismiss();
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // If the clipboard service is unavailable, nothing is copied and no toast is shown.
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("url", url));
                MyToast.showShortToast(context, "链接已复制");
            }
        });
        root.findViewById(R.id.share_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Thin wrapper over showAtLocation; the parent view only supplies the window token.
     */
    public void showShareWindow(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * 已关闭时什么也不做
     */
    public void dissmissShareWindow() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 系统分享面板分享一段文字（链接）
     */
    public static void shareText(Context context, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, subject + " " + text);
        Intent chooser = Intent.createChooser(send, "分享到");
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
