/*
 * Holds the title, content and url of a page to share; HSShareTool.WebShareUrl reads all three
 * fields.
 */
package cn.fenlanix.hw01.entity;

/**
 * 网页分享内容
 */
public class WebShareEntity {
    private String title;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
