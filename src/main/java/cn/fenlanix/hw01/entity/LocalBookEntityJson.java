/*
 * Bookshelf entry with the book's site id, name, author, cover, source and a chapter id, all
 * read-only.
 */
package cn.fenlanix.hw01.entity;

/**
 * 加入书架的书
 */
public class LocalBookEntityJson {
    private String SiteBookID;
    private String name;
    private String author;
    private String cover;
    private String source;
    /**
     * An int, so an entry with no chapter set reads 0.
     */
    private int chapterid;

    public String getSiteBookID() {
        return SiteBookID;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCover() {
        return cover;
    }

    public String getSource() {
        return source;
    }

    public int getChapterid() {
        return chapterid;
    }
}
