/*
 * Holds an avatar upload response: a status code, message text and the returned avatar value,
 * readable through getters only.
 */
package cn.fenlanix.hw01.entity;

/**
 * 头像上传结果
 */
public class UploadIconEntity {
    private int status;
    private String message;
    private String avatar;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getAvatar() {
        return avatar;
    }
}
