/*
 * Confirm-style update prompt that shows a title with the version name, the release notes, and
 * confirm and cancel buttons. Confirm calls the registered listener, or just dismisses if none is
 * set, and cancel always dismisses. The package-private constructor lets a subclass swap in its
 * own title and confirm text.
 */
package cn.fenlanix.hw01.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.entity.VersionEntity;

/**
 * 非 Wi-Fi 时的新版本下载提示：版本号、更新说明、立即下载/取消
 */
public class UpdateMessageDialog extends Dialog {
    public interface OnDialogClickListener {
        void onSureClickListener();
    }

    /**
     * Optional, and read at click time, so it can be set or replaced after construction. While it
     * is null, confirm only closes the dialog.
     */
    private OnDialogClickListener listener;

    public UpdateMessageDialog(Context context, int themeResId, VersionEntity version) {
        this(context, themeResId, version, "发现新版本", "立即下载");
    }

    UpdateMessageDialog(Context context, int themeResId, VersionEntity version, String title, String yes) {
        super(context, themeResId);
        setContentView(R.layout.dialog_confirm);
        TextView titleView = findViewById(R.id.confirm_title);
        titleView.setVisibility(View.VISIBLE);
        // Example: the default title with version_name 2.1 becomes the title followed by " v2.1".
        // A null version or an empty name leaves the title bare.
        titleView.setText(version == null || TextUtils.isEmpty(version.version_name) ? title : title + " v" + version.version_name);
        TextView message = findViewById(R.id.confirm_message);
        // A null version gives an empty message.
        message.setText(version == null ? "" : version.message);
        TextView sure = findViewById(R.id.confirm_yes);
        sure.setText(yes);
        sure.setOnClickListener(v -> {
            // When a listener is set, confirm does not dismiss the dialog, so the listener must
            // close it if needed.
            if (listener != null) {
                listener.onSureClickListener();
            } else {
                dismiss();
            }
        });
        findViewById(R.id.confirm_cancel).setOnClickListener(v -> dismiss());
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }
}
