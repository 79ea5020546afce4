/*
 * Sends a named event to MobclickAgent with the application context; both methods do exactly the
 * same thing.
 */
package cn.fenlanix.hw01.utils;

import com.umeng.analytics.MobclickAgent;

import cn.fenlanix.hw01.application.MyApplication;

/**
 * 统计事件
 */
public class EventTool {

    public static void pointCount(String eventId) {
        MobclickAgent.onEvent(MyApplication.getMyApplication(), eventId);
    }

    public static void submiteventId(String eventId) {
        MobclickAgent.onEvent(MyApplication.getMyApplication(), eventId);
    }
}
