/*
 * Sign-in state: a status, a signin flag and a days count, all ints that read 0 if never set.
 */
package cn.fenlanix.hw01.entity;

/**
 * 签到状态
 */
public class CheckPointEntity {
    private int status;
    private int signin;
    private int days;

    public int getStatus() {
        return status;
    }

    public int getSignin() {
        return signin;
    }

    public int getDays() {
        return days;
    }
}
