/*
 * Coin-mode switch: a status and an is_show_money flag, both ints that default to 0.
 */
package cn.fenlanix.hw01.entity;

/**
 * 金币模式开关
 */
public class MoneyStatus {
    private int status;
    private int is_show_money;

    public int getStatus() {
        return status;
    }

    public int getIs_show_money() {
        return is_show_money;
    }
}
