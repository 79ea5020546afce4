/*
 * Third-party login result holding status and message plus the user's uid, names, group, avatar,
 * P30, VIP level, group id, money and author flag. All are read-only.
 */
package cn.fenlanix.hw01.entity;

/**
 * 第三方登录结果
 */
public class OtherLoginResponse {
    private int status;
    private String message;
    private String uid;
    private String username;
    private String nickname;
    private String groupname;
    private String avatar;
    private String P30;
    /**
     * The primitive ints here read 0 when absent, so 0 cannot be told apart from missing.
     */
    private int viplevel;
    private int groupid;
    private int money;
    /**
     * A boxed Integer, unlike the other numbers, so an absent value stays null rather than 0, and
     * unboxing it without a check throws.
     */
    private Integer isauthor;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getP30() {
        return P30;
    }

    public int getViplevel() {
        return viplevel;
    }

    public int getGroupid() {
        return groupid;
    }

    public int getMoney() {
        return money;
    }

    public Integer getIsauthor() {
        return isauthor;
    }
}
