/*
 * Home carousel list in which each DataBean pairs an image URL with the URL opened on click. The
 * list is null when never set.
 */
package cn.fenlanix.hw01.entity;

import java.util.List;

/**
 * 首页轮播图
 */
public class BannerBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String imgurl;
        private String clickurl;

        public String getImgurl() {
            return imgurl;
        }

        public String getClickurl() {
            return clickurl;
        }
    }
}
