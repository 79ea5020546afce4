/*
 * Mutable menu item for the personal centre. All seven fields have setters, but only title,
 * subtitle, target, type and the red-dot flag have getters. So item_id and item_icon can be
 * written here but not read back through this class.
 */
package cn.fenlanix.hw01.entity;

/**
 * 个人中心菜单项
 */
public class PersonMenuEntity {
    private String item_title;
    private String item_subtitle;
    private String item_id;
    private String item_target;
    private String item_icon;
    private String item_type;
    /**
     * False until setShowRedPoint is called.
     */
    private boolean showRedPoint;

    public String getItem_title() {
        return item_title;
    }

    public String getItem_subtitle() {
        return item_subtitle;
    }

    public String getItem_target() {
        return item_target;
    }

    public String getItem_type() {
        return item_type;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void setItem_title(String item_title) {
        this.item_title = item_title;
    }

    public void setItem_subtitle(String item_subtitle) {
        this.item_subtitle = item_subtitle;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setItem_target(String item_target) {
        this.item_target = item_target;
    }

    public void setItem_icon(String item_icon) {
        this.item_icon = item_icon;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }
}
