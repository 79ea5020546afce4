/*
 * Binds category content items into item_store_category rows of a RecyclerView, reusing the bare
 * holder class declared in the rank adapter. Each row shows the item's title and a cover loaded
 * through GlideUtils. A tap passes a relative category.do path, carrying the item's classid and
 * the sex value given at construction, to Tools.openBroActivity.
 */
package cn.fenlanix.hw01.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.entity.ListmodulesBean;
import cn.fenlanix.hw01.glide.GlideUtils;
import cn.fenlanix.hw01.tools.Tools;

/**
 * 分类列表：封面 + 分类名；点击打开该分类的书页
 */
public class BookStoreCategoryFragmentAdapter extends RecyclerView.Adapter<BookStoreRankFragmentAdapter.Holder> {
    private final Context context;
    private final List<ListmodulesBean.DataBean.ContentBean> list;
    /**
     * Channel value appended as the sex query parameter of every row's link; it is stored as given
     * and not checked.
     */
    private final String sex;

    public BookStoreCategoryFragmentAdapter(Context context, List<ListmodulesBean.DataBean.ContentBean> list, String sex) {
        this.context = context;
        this.list = list;
        this.sex = sex;
    }

    @Override
    public BookStoreRankFragmentAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookStoreRankFragmentAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_store_category, parent, false));
    }

    @Override
    public void onBindViewHolder(BookStoreRankFragmentAdapter.Holder holder, int position) {
        ListmodulesBean.DataBean.ContentBean item = list.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.category_title)).setText(item.getTitle());
        GlideUtils.getInstance().loadImage(item.getCover(), row.findViewById(R.id.category_cover));
        // The listener captures this bind's item, so a recycled row gets a fresh target on each
        // bind; e.g. classid 5 with sex "nv" gives category.do?classid=5&sex=nv.
        row.setOnClickListener(v -> Tools.openBroActivity(context, "category.do?classid=" + item.getClassid() + "&sex=" + sex));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound when no list was given.
        return list == null ? 0 : list.size();
    }
}
