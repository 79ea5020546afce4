/*
 * Reuses the update prompt's layout, listener and click handling, changing only the title and the
 * confirm-button text for a version that is already downloaded.
 */
package cn.fenlanix.hw01.dialog;

import android.content.Context;

import cn.fenlanix.hw01.entity.VersionEntity;

/**
 * 新版本已下载：立即安装/取消（与下载提示同一布局）
 */
public class InstallShowDialog extends UpdateMessageDialog {
    public interface OnDialogClickListener extends UpdateMessageDialog.OnDialogClickListener {
    }

    public InstallShowDialog(Context context, int themeResId, VersionEntity version) {
        super(context, themeResId, version, "新版本已下载", "立即安装");
    }
}
