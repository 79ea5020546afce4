/*
 * Contract for the personal center: PersonPresenter lists the requests for user info, messages,
 * sign-in state, menus, avatar upload, VIP recharge and tasks, and PersonView receives each
 * result. Task actions are keyed by taskId, and getTaskGoSuccess returns that id alongside its
 * entity so the view can tell which task responded.
 */
package cn.fenlanix.hw01.ui.view;

import android.graphics.Bitmap;
import android.net.Uri;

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

import java.util.List;

/**
 * 个人中心契约
 */
public interface PersonContact {

    interface PersonPresenter<T> {
        void getUserInfo();

        void getUserMessage();

        void getUserSignInStatus();

        void readCachePersonMenu();

        /**
         * Takes the new bitmap together with a target URL string and a Uri; the outcome comes back
         * through updateUserIcon and dismissUploadDialog.
         */
        void uploadUserIcon(Bitmap newIcon, String urlStr, Uri uri);

        void requestUserButton();

        void sendVipRecharge();

        void getTaskList();

        void getTaskGo(String taskId);

        void getTaskReward(String taskId);

        /**
         * Carries the book type and id with the task; the result arrives through
         * getTaskDialogBook.
         */
        void getTaskDialog(String taskId, String bookType, String bookId);
    }

    interface PersonView {
        void getUserInfo(UserEntity entity);

        void getMessageNumber(UserMessageEntity entity);

        void getUserSignInStatus(CheckPointEntity entity);

        /** 扁平列表：每组一个 header 项，后接该组菜单 */
        void getPersonMenuList(List<PersonMenuEntity> list);

        void updateUserIcon(UploadIconEntity result);

        void dismissUploadDialog();

        void requestUserButton(List<PersonMenuGroupEntity> list);

        void vipRechargeResult(String message);

        void getTaskSucess(List<TaskGroupEntity> list);

        /** entity 解析失败时为 null */
        void getTaskGoSuccess(TaskGoEntity entity, String taskId);

        void getTaskRewardResult(TaskGetRewardEntity entity);

        /** entity 解析失败时为 null */
        void getTaskDialogBook(TaskGoEntity entity);

        void getBookInfo(BookEntity entity, String source);
    }
}
