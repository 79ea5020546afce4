/*
 * Shows a confirmation dialog, styled by R.style.dialog1, with a message, a confirm button and a
 * cancel button. Confirm calls the registered listener first and then dismisses. Cancel only
 * dismisses. The message text, button text and listener can be set at any time after construction.
 */
package cn.fenlanix.hw01.ui.widght;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.fenlanix.hw01.R;

/**
 * 居中确认框：内容 + 取消/确认；确认先回调再关闭，取消直接关闭
 */
public class CenterAnimDialog extends Dialog {
    public interface CenterAimDialogLisener {
        void confirmListneer();
    }

    private final TextView message;
    private final TextView yes;
    private CenterAimDialogLisener listener;

    public CenterAnimDialog(Context context) {
        super(context, R.style.dialog1);
        // This must come before the findViewById calls below, which look up views inside this
        // layout.
        setContentView(R.layout.dialog_confirm);
        message = findViewById(R.id.confirm_message);
        yes = findViewById(R.id.confirm_yes);
        yes.setOnClickListener(v -> {
            if (listener != null) listener.confirmListneer();
            dismiss();
        });
        findViewById(R.id.confirm_cancel).setOnClickListener(v -> dismiss());
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setYesString(String text) {
        yes.setText(text);
    }

    public void setClickListener(CenterAimDialogLisener listener) {
        this.listener = listener;
    }
}
