/*
 * Groups the classes posted as RxBus events. Most of them are empty, so the class type alone
 * signals the event.
 */
package cn.fenlanix.hw01.event;

/**
 * RxBus 事件
 */
public class Event {

    /** 书架退出编辑模式 */
    public static class ShelfDissmiss {
    }

    /** 登录状态变化，网页需刷新 */
    public static class WebRefesh {
    }

    public static class closeAdView {
    }

    public static class openAdView {
    }

    /** 打开头像选择 */
    public static class uploadIcon {
    }

    public static class goShare {
    }

    public static class ShareDone {
    }

    /**
     * Carries its payload in a public mutable str field instead of a constructor argument.
     */
    public static class OrderTitle {
        public String str;
    }

    /**
     * Carries the url of a page that finished loading; the url is fixed when the event is
     * constructed.
     */
    public static class WebLoadSuccess {
        private final String url;

        public WebLoadSuccess(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /** 切换到当前性别的书城页 */
    public static class Switch {
    }
}
