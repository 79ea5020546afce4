/*
 * Builds a native user center from several PersonPresenter requests sent in onViewCreated. Each
 * result arrives in its own PersonView callback, which rebuilds one section: user line, message
 * hint, sign-in status, buttons, tasks or menu. Buttons, tasks and menu rows are created in code
 * and replace the container's previous children on every result. Task buttons lead to getTaskGo or
 * getTaskReward, and a reading task opens a dialog that can start reading or fetch another book.
 * Tapping the avatar lets the user pick an image, which is decoded and uploaded behind a progress
 * dialog.
 */
package cn.fenlanix.hw01.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.entity.BookEntity;
import cn.fenlanix.hw01.entity.CheckPointEntity;
import cn.fenlanix.hw01.entity.PersonMenuEntity;
import cn.fenlanix.hw01.entity.PersonMenuGroupEntity;
import cn.fenlanix.hw01.entity.TaskGetRewardEntity;
import cn.fenlanix.hw01.entity.TaskGoEntity;
import cn.fenlanix.hw01.entity.TaskGroupEntity;
import cn.fenlanix.hw01.entity.UploadIconEntity;
import cn.fenlanix.hw01.entity.UserEntity;
import cn.fenlanix.hw01.entity.UserMessageEntity;
import cn.fenlanix.hw01.glide.GlideUtils;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.activity.ReadActivity;
import cn.fenlanix.hw01.ui.presenter.PersonPresenter;
import cn.fenlanix.hw01.ui.view.PersonContact;
import cn.fenlanix.hw01.utils.MyToast;

import java.util.List;

/**
 * 原生个人中心(无金币模式)：用户信息、签到、按钮、任务、菜单
 */
public class PersonFragmentWithNoGlod extends Fragment implements PersonContact.PersonView {

    /**
     * Request code that onActivityResult matches to tell the image pick apart from other results.
     */
    static final int REQUEST_PICK_ICON = 0x52;
    private final PersonPresenter presenter = new PersonPresenter();
    private ImageView avatar;
    private TextView name, coins, sign, msg;
    private LinearLayout buttons, tasks, menu;
    /**
     * Non-null only while an upload runs; dismissUploadDialog nulls it, so it is dismissed at most
     * once.
     */
    private ProgressDialog uploadDialog;
    /**
     * Task id kept from getTaskGoSuccess, so the dialog's change button can ask for another book
     * under the same task.
     */
    private String dialogTaskId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_person, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatar = view.findViewById(R.id.person_avatar);
        name = view.findViewById(R.id.person_name);
        coins = view.findViewById(R.id.person_coins);
        sign = view.findViewById(R.id.person_sign);
        msg = view.findViewById(R.id.person_msg);
        buttons = view.findViewById(R.id.person_buttons);
        tasks = view.findViewById(R.id.person_tasks);
        menu = view.findViewById(R.id.person_menu);
        avatar.setOnClickListener(v -> showPhotoSelect());
        view.findViewById(R.id.person_vip).setOnClickListener(v -> presenter.sendVipRecharge());
        // Attached before any request is sent below, and detached in onDestroyView.
        presenter.attachView(this);
        presenter.getUserInfo();
        presenter.getUserMessage();
        presenter.getUserSignInStatus();
        presenter.getPersonMenuData(getContext()); // 先显示缓存的菜单(readCachePersonMenu)，再请求服务器
        presenter.requestUserButton();
        presenter.getTaskList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only user info and tasks are refreshed when the tab is shown again; a null getView means
        // there are no views to fill yet.
        if (!hidden && getView() != null) {
            presenter.getUserInfo();
            presenter.getTaskList();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches first, then closes any upload dialog still open, before the views go away.
        presenter.detachView();
        dismissUploadDialog();
        super.onDestroyView();
    }

    private void toast(String text) {
        // Empty or null messages show nothing, and nothing is shown once the fragment has no
        // context.
        if (getContext() != null && !TextUtils.isEmpty(text)) MyToast.showShortToast(getContext(), text);
    }

    private void open(String target) {
        // Targets go unchanged to Tools.openBroActivity; an empty target or a detached fragment
        // does nothing.
        if (getActivity() != null && !TextUtils.isEmpty(target)) Tools.openBroActivity(getActivity(), target);
    }

    /**
     * Builds a plain row in the theme text colour with 10 dp vertical padding, e.g. 30 px at
     * density 3.0.
     */
    private TextView text(CharSequence s) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextColor(getResources().getColor(R.color.ui_a_text));
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    @Override
    public void getUserInfo(UserEntity user) {
        // Any status other than 1 shows as not logged in, with the server message in the coins
        // line when an entity came back.
        if (user == null || user.status != 1) {
            name.setText(R.string.person_not_login);
            coins.setText(user == null ? "" : user.message);
            return;
        }
        // The nickname wins; the username shows only when the nickname is empty.
        name.setText(TextUtils.isEmpty(user.nickname) ? user.username : user.nickname);
        // e.g. viplevel 2 gives "VIP2" as the second format argument, while 0 or less gives the
        // no-VIP string.
        coins.setText(getString(R.string.person_coins, user.money,
                user.viplevel > 0 ? "VIP" + user.viplevel : getString(R.string.person_no_vip)));
        // An empty avatar leaves whatever image the view already holds.
        if (!TextUtils.isEmpty(user.avatar)) GlideUtils.getInstance().loadImage(user.avatar, avatar);
    }

    @Override
    public void getMessageNumber(UserMessageEntity entity) {
        // client_point 1 means new messages; any other value or a null entity shows the no-message
        // text.
        msg.setText(entity != null && entity.getClient_point() == 1 ? R.string.person_msg_new : R.string.person_msg_none);
    }

    @Override
    public void getUserSignInStatus(CheckPointEntity entity) {
        // A null result leaves the previous sign-in text.
        if (entity == null) return;
        // The day count is used only in the signed-in string.
        sign.setText(entity.getSignin() == 1 ? getString(R.string.person_signed, entity.getDays())
                : getString(R.string.person_not_signed));
    }

    /** 已展平的菜单：item_type "group" 是分组头 */
    @Override
    public void getPersonMenuList(List<PersonMenuEntity> list) {
        // Clearing first keeps repeated results, such as the cached menu and then the server menu,
        // from stacking rows.
        menu.removeAllViews();
        for (PersonMenuEntity e : list) {
            // A group entry becomes an 8 dp divider instead of a row, so groups are separated by
            // gaps.
            if ("group".equals(e.getItem_type())) {
                View line = new View(getContext());
                line.setBackgroundColor(getResources().getColor(R.color.ui_a_divider));
                menu.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (8 * getResources().getDisplayMetrics().density)));
                continue;
            }
            // Joins the title, the subtitle after four spaces if there is one, and a dot when the
            // red point flag is set, e.g. "Wallet    12  ●".
            String label = e.getItem_title()
                    + (TextUtils.isEmpty(e.getItem_subtitle()) ? "" : "    " + e.getItem_subtitle())
                    + (e.isShowRedPoint() ? "  ●" : "");
            TextView row = text(label);
            row.setOnClickListener(v -> open(e.getItem_target()));
            menu.addView(row);
        }
    }

    @Override
    public void requestUserButton(List<PersonMenuGroupEntity> groups) {
        // Cleared on each result so a repeated request replaces the buttons instead of adding
        // more.
        buttons.removeAllViews();
        for (PersonMenuGroupEntity g : groups) {
            // Groups without a sub list add nothing; each sub item becomes one button.
            if (g.getSub() == null) continue;
            for (PersonMenuEntity e : g.getSub()) {
                Button b = new Button(getContext());
                b.setText(e.getItem_title());
                b.setOnClickListener(v -> open(e.getItem_target()));
                // Width 0, WRAP_CONTENT (-2) height and weight 1 make the buttons share the
                // container's space equally.
                buttons.addView(b, new LinearLayout.LayoutParams(0, -2, 1));
            }
        }
    }

    @Override
    public void vipRechargeResult(String message) {
        toast(message);
        // User info is requested again so the VIP level and balance reflect the recharge.
        presenter.getUserInfo();
    }

    @Override
    public void getTaskSucess(List<TaskGroupEntity> groups) {
        // Cleared so each task result rebuilds the list from scratch.
        tasks.removeAllViews();
        for (TaskGroupEntity g : groups) {
            // A group with no name adds no header but still lists its tasks.
            if (!TextUtils.isEmpty(g.getName())) {
                TextView head = text(g.getName());
                head.setTypeface(Typeface.DEFAULT_BOLD);
                tasks.addView(head);
            }
            if (g.getList() == null) continue;
            for (TaskGroupEntity.Task t : g.getList()) {
                LinearLayout row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                // The text takes the remaining width through weight 1, leaving the button at the
                // end of the row.
                row.addView(text(t.getTitle() + "  " + t.getReward()), new LinearLayout.LayoutParams(0, -2, 1));
                Button go = new Button(getContext());
                // Status 0 offers go, 1 offers claim, and any other value shows a disabled done
                // button.
                if (t.getStatus() == 0) {
                    go.setText(R.string.person_task_go);
                    go.setOnClickListener(v -> presenter.getTaskGo(t.getTaskid()));
                } else if (t.getStatus() == 1) {
                    go.setText(R.string.person_task_claim);
                    go.setOnClickListener(v -> presenter.getTaskReward(t.getTaskid()));
                } else {
                    go.setText(R.string.person_task_done);
                    go.setEnabled(false);
                }
                row.addView(go);
                tasks.addView(row);
            }
        }
    }

    @Override
    public void getTaskGoSuccess(TaskGoEntity entity, String taskId) {
        // Checked in order: failure shows a toast, a book id opens the reading dialog, a URL opens
        // in the browser activity, and otherwise the message is shown and tasks reload.
        if (entity == null || entity.getStatus() != 1) {
            toast(entity == null ? getString(R.string.person_request_failed) : entity.getMessage());
        } else if (!TextUtils.isEmpty(entity.getBookid())) {
            dialogTaskId = taskId;
            showTaskBook(entity);
        } else if (!TextUtils.isEmpty(entity.getUrl())) {
            open(entity.getUrl());
        } else {
            toast(entity.getMessage());
            presenter.getTaskList();
        }
    }

    /** 阅读任务：推荐一本书，可阅读或换一本 */
    private void showTaskBook(TaskGoEntity book) {
        if (getActivity() == null) return;
        // Positive calls getBookInfo; neutral calls getTaskDialog for another book using the saved
        // task id, and its result comes back to getTaskDialogBook, which shows this dialog again.
        new AlertDialog.Builder(getActivity())
                .setTitle(book.getName())
                .setMessage(book.getMessage())
                .setPositiveButton(R.string.person_task_read, (d, w) -> presenter.getBookInfo(book.getBookid(), book.getBooktype()))
                .setNeutralButton(R.string.person_task_change, (d, w) -> presenter.getTaskDialog(dialogTaskId, book.getBooktype(), book.getBookid()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void getTaskDialogBook(TaskGoEntity entity) {
        // Same failure handling as getTaskGoSuccess; a good result reopens the dialog with the new
        // book and keeps dialogTaskId.
        if (entity == null || entity.getStatus() != 1) {
            toast(entity == null ? getString(R.string.person_request_failed) : entity.getMessage());
        } else {
            showTaskBook(entity);
        }
    }

    @Override
    public void getTaskRewardResult(TaskGetRewardEntity entity) {
        // Tasks and user info are both requested again whether or not the claim succeeded.
        toast(entity == null ? getString(R.string.person_request_failed) : entity.getMessage());
        presenter.getTaskList();
        presenter.getUserInfo();
    }

    @Override
    public void getBookInfo(BookEntity entity, String source) {
        // Needs a non-null entity; a missing data part or a detached fragment ends here.
        BookEntity.Data d = entity.getData();
        if (getActivity() == null || d == null) return;
        // A non-empty shelf lookup by d.ID tells the reader the book is already on the shelf.
        boolean onShelf = !DbSeeionHelper.getInstance().getBookShelf(d.ID).isEmpty();
        // The source from the book data wins; the source passed to this callback is used only when
        // it is empty.
        ReadActivity.startActivity(getActivity(), d.getSiteBookID(), d.getName(), d.getAuthor(), "0", onShelf,
                d.getCover(), TextUtils.isEmpty(d.getSource()) ? source : d.getSource());
    }

    /** 选图片作头像 */
    public void showPhotoSelect() {
        // isAdded guards startActivityForResult, which needs the fragment attached to an activity.
        if (!isAdded()) return;
        startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_ICON);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a missing intent.
        if (requestCode != REQUEST_PICK_ICON || resultCode != Activity.RESULT_OK || data == null) return;
        Uri uri = data.getData();
        // A missing uri or an image that fails to decode ends here, before any dialog is shown.
        Bitmap icon = uri == null ? null : Tools.decodeImage(getContext(), uri);
        if (icon == null) return;
        uploadDialog = ProgressDialog.show(getActivity(), null, getString(R.string.person_uploading));
        // Passes the bitmap and the uri both as a string and as an object; the result returns in
        // updateUserIcon.
        presenter.uploadUserIcon(icon, uri.toString(), uri);
    }

    @Override
    public void updateUserIcon(UploadIconEntity result) {
        // The progress dialog closes before the outcome is shown, in both branches.
        dismissUploadDialog();
        // A new avatar loads only on status 1 with a non-empty address; anything else shows a
        // message instead.
        if (result != null && result.getStatus() == 1 && !TextUtils.isEmpty(result.getAvatar())) {
            GlideUtils.getInstance().loadImage(result.getAvatar(), avatar);
        } else {
            toast(result == null ? getString(R.string.person_request_failed) : result.getMessage());
        }
    }

    @Override
    public void dismissUploadDialog() {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
    }
}
