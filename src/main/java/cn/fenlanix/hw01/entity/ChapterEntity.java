/*
 * One chapter's title and content, with the ids of the previous and next chapters and a free flag.
 * Every field is read-only, and the int fields read 0 when unset.
 */
package cn.fenlanix.hw01.entity;

/**
 * 章节内容
 */
public class ChapterEntity {
    private int chapterid;
    private String title;
    private String content;
    private int prev;
    private int next;
    private int free;

    public int getChapterid() {
        return chapterid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getPrev() {
        return prev;
    }

    public int getNext() {
        return next;
    }

    public int getFree() {
        return free;
    }
}
