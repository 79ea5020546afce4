/*
 * Feed page of books that reuses ListmodulesBean's ContentBean for each item, so feed items and
 * module items share one type.
 */
package cn.fenlanix.hw01.entity;

import java.util.List;

/**
 * 书城信息流的书
 */
public class FlowBooksEntity {
    private int status;
    private List<ListmodulesBean.DataBean.ContentBean> data;

    public int getStatus() {
        return status;
    }

    public List<ListmodulesBean.DataBean.ContentBean> getData() {
        return data;
    }
}
