/*
 * Titled group of menu items; sub is returned as stored and is null when unset.
 */
package cn.fenlanix.hw01.entity;

import java.util.List;

/**
 * 个人中心菜单组
 */
public class PersonMenuGroupEntity {
    private String title;
    private List<PersonMenuEntity> sub;

    public String getTitle() {
        return title;
    }

    public List<PersonMenuEntity> getSub() {
        return sub;
    }
}
