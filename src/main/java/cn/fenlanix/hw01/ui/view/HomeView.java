/*
 * Contract between the home screen and HomePresenter: Presenter lists the requests the screen can
 * start, and View lists the callbacks, several of which may arrive off the main thread as their
 * comments note.
 */
package cn.fenlanix.hw01.ui.view;

import cn.fenlanix.hw01.entity.MoneyStatus;
import cn.fenlanix.hw01.entity.UserMessageEntity;
import cn.fenlanix.hw01.entity.VersionEntity;

import org.json.JSONObject;

/**
 * 首页契约
 */
public interface HomeView {

    interface View {
        /** 金币模式开关（主线程） */
        void getMoneyStatusSuccess(MoneyStatus moneyStatus);

        /** 弹窗配置已取到（任意线程） */
        void getPopConfigSucess();

        /** what 非空：页面 what 的悬浮按钮 {img,link}；what 为空：页面 contxt 的弹窗 {img,type,link}（任意线程） */
        void getPopInfoSucess(String what, JSONObject popwindo, String contxt);

        /** 版本信息（任意线程） */
        void requestVersionUpdateSucess(VersionEntity versionEntity);

        /** 退出挽留数据 {status,url,img}（任意线程） */
        void exitData(JSONObject jsonObject);

        /** 未读消息（主线程，可为 null） */
        void getUserMsgNum(UserMessageEntity entity);
    }

    interface Presenter<T> {
        void getadvertises();

        /**
         * Reports ad activation with the device identifier; the presenter only logs the response.
         */
        void gdtAdActivate(String imei);

        void getMoneyStatus();

        void commitChannel();

        void getPopWindowConfig();

        /**
         * One request can produce two getPopInfoSucess calls: floating button and popup.
         */
        void getPopWindoInfo(String pageName);

        void requestExitData();

        void getUserMessageNumber();

        void submitVideoAdResult(String uid);

        void submitVideoAdGoldResult(String uid);

        void commonWindowStatistic(String action, String type);

        void requestVersion();
    }
}
