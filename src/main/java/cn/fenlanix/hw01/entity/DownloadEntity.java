/*
 * Immutable offline download record built only through its constructor. All four fields are final
 * and stored as given, with no check on the onlyfree or status values.
 */
package cn.fenlanix.hw01.entity;

/**
 * 离线下载记录（数据库行，不是 JSON）
 */
public class DownloadEntity {
    private final String SiteBookID;
    private final String name;
    private final int onlyfree;
    private final int status;

    /**
     * The order is id, name, onlyfree, status; the last two are both plain ints and are easy to
     * swap by mistake.
     */
    public DownloadEntity(String siteBookID, String name, int onlyfree, int status) {
        this.SiteBookID = siteBookID;
        this.name = name;
        this.onlyfree = onlyfree;
        this.status = status;
    }

    public String getSiteBookID() {
        return SiteBookID;
    }

    public String getName() {
        return name;
    }

    /** 1 只下载免费章节，0 全本 */
    public int getOnlyfree() {
        return onlyfree;
    }

    /** 0 下载中，1 已完成 */
    public int getStatus() {
        return status;
    }
}
