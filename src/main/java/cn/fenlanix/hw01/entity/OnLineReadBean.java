/*
 * Read-only record of an online book: site id, name, author, default cover and source, each
 * returned unchanged by its getter.
 */
package cn.fenlanix.hw01.entity;

/**
 * 在线阅读的书（键为大写开头）
 */
public class OnLineReadBean {
    private String SiteBookID;
    private String Name;
    private String Author;
    private String DftCover;
    private String Source;

    public String getSiteBookID() {
        return SiteBookID;
    }

    public String getName() {
        return Name;
    }

    public String getAuthor() {
        return Author;
    }

    public String getDftCover() {
        return DftCover;
    }

    public String getSource() {
        return Source;
    }
}
