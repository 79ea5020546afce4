/*
 * Carries the result of claiming a task reward: a status code, a message to show and an integer
 * money amount.
 */
package cn.fenlanix.hw01.entity;

/**
 * 领取任务奖励的结果
 */
public class TaskGetRewardEntity {
    private int status;
    private String message;
    private int money;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getMoney() {
        return money;
    }
}
