/*
 * Holds the unread-message response: a status code and an integer client_point value.
 */
package cn.fenlanix.hw01.entity;

/**
 * 未读消息状态
 */
public class UserMessageEntity {
    private int status;
    private int client_point;

    public int getStatus() {
        return status;
    }

    public int getClient_point() {
        return client_point;
    }
}
