/*
 * Bottom sheet of selectable string items that passes its items and animation anchor view
 * unchanged to the library ActionSheetDialog.
 */
package cn.fenlanix.hw01.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.dialog.widget.ActionSheetDialog;

/**
 * 底部选项列表（如语言切换）
 */
public class CommonActionSheetDialog extends ActionSheetDialog {
    public CommonActionSheetDialog(Context context, String[] items, View animateView) {
        super(context, items, animateView);
    }
}
