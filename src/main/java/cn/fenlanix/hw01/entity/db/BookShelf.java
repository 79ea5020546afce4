/*
 * Immutable value for one bookshelf row: every field is final, is set once by the constructor and
 * has only a getter. The book and chapter ids are ints, while name, author, cover and source are
 * strings.
 */
package cn.fenlanix.hw01.entity.db;

/**
 * 书架上的一本书（数据库行）
 */
public class BookShelf {
    private final int bookid;
    private final int chapterid;
    private final String name;
    private final String author;
    private final String defcover;
    private final String source;

    /**
     * Stores the arguments as given, with no null or range checks, so a chapterid of 0 goes
     * straight through as the unread marker.
     */
    public BookShelf(int bookid, int chapterid, String name, String author, String defcover, String source) {
        this.bookid = bookid;
        this.chapterid = chapterid;
        this.name = name;
        this.author = author;
        this.defcover = defcover;
        this.source = source;
    }

    public int getBookid() {
        return bookid;
    }

    /** 上次读到的章节，0 = 未读 */
    public int getChapterid() {
        return chapterid;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getDefcover() {
        return defcover;
    }

    public String getSource() {
        return source;
    }
}
