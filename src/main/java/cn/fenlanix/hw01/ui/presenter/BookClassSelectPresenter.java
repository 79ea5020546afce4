package cn.fenlanix.hw01.ui.presenter;

import cn.fenlanix.hw01.base.RxPresenter;
import cn.fenlanix.hw01.ui.view.BookClassSelectContact;

/**
 * 选择喜好分类P
 */
public class BookClassSelectPresenter extends RxPresenter<BookClassSelectContact.BookClassSelectContactView> {
}
