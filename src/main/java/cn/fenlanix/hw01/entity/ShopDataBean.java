/*
 * Holds one bookstore recommendation response: a status code and a list of content entries that
 * reuse ListmodulesBean's nested ContentBean type.
 */
package cn.fenlanix.hw01.entity;

import java.util.List;

/**
 * 书城推荐的书
 */
public class ShopDataBean {
    private int status;
    private List<ListmodulesBean.DataBean.ContentBean> data;

    public int getStatus() {
        return status;
    }

    public List<ListmodulesBean.DataBean.ContentBean> getData() {
        return data;
    }
}
