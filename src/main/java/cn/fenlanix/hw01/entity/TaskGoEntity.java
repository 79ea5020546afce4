/*
 * Carries the result of starting a task: a status and message, plus a url, book id, book type and
 * name. Every field is a string except status, and the class has getters only, so nothing in it
 * changes the values once they are set.
 */
package cn.fenlanix.hw01.entity;

/**
 * 去做任务的结果
 */
public class TaskGoEntity {
    private int status;
    private String message;
    private String url;
    private String bookid;
    private String booktype;
    private String name;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getBookid() {
        return bookid;
    }

    public String getBooktype() {
        return booktype;
    }

    public String getName() {
        return name;
    }
}
