/*
 * Plain holder of user profile values with public mutable fields and no methods; callers read and
 * write the fields directly.
 */
package cn.fenlanix.hw01.entity;

/**
 * 用户信息（公开字段）
 */
public class UserEntity {
    public int uid;
    public String username;
    public String nickname;
    public String groupname;
    public String avatar;
    public int viplevel;
    public int groupid;
    public int isauthor;
    public int money;
    public int status;
    public String P30;
    public String message;
    public String usercode;
}
