package cn.fenlanix.hw01.entity;

/**
 * 用户信息已变（RxBus 事件）
 */
public class RefreshUserInfoMessage {
}
