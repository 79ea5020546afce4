/*
 * Declares the single callback that the category-picking screen receives with category module
 * data.
 */
package cn.fenlanix.hw01.ui.view;

import cn.fenlanix.hw01.entity.ListmodulesBean;

/**
 * 选择喜好分类页契约
 */
public interface BookClassSelectContact {

    interface BookClassSelectContactView {
        /** 分类栏目（主线程，可为 null） */
        void resolveCategoryData(ListmodulesBean response);
    }
}
