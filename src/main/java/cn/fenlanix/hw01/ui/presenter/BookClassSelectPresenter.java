package cn.fenlanix.hw01.ui.presenter;

import cn.fenlanix.hw01.api.NvRetrofitWithGsonHelper;
import cn.fenlanix.hw01.base.RxPresenter;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.view.BookClassSelectContact;
import cn.fenlanix.hw01.utils.RxUtil;

/**
 * 选择喜好分类P
 */
public class BookClassSelectPresenter extends RxPresenter<BookClassSelectContact.BookClassSelectContactView> {

    /**
     * 取当前频道的分类栏目（store/modules type=category）
     */
    public void getCategoryData() {
        String sex = Tools.isCurrentBoy() ? "nan" : "nv";
        addDisposable(NvRetrofitWithGsonHelper.getService().getListmodulesWithSex("category", sex)
                .compose(RxUtil::toSimpleSingle)
                .subscribe(bean -> {
                    if (mView != null) {
                        mView.resolveCategoryData(bean);
                    }
                }, Throwable::printStackTrace));
    }
}
