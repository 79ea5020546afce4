/*
 * Shows categories as full-width text chips and flips an item's select flag on each tap, reusing
 * BookStoreRankFragmentAdapter.Holder as its view holder. Selection lives in the ContentBean
 * objects themselves, so the caller reads the choices back from the list it passed in.
 */
package cn.fenlanix.hw01.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.entity.ListmodulesBean;

/**
 * 选喜欢的分类：每个分类一个标签，点一下选中/取消
 */
public class BookClassSelectRecyAdapter extends RecyclerView.Adapter<BookStoreRankFragmentAdapter.Holder> {
    private final Context context;
    private List<ListmodulesBean.DataBean.ContentBean> list = new ArrayList<>();

    public BookClassSelectRecyAdapter(Context context) {
        this.context = context;
    }

    public void setBookClassEntities(List<ListmodulesBean.DataBean.ContentBean> list) {
        // Keeps the caller's list by reference, so select flags change in the caller's items; null
        // gives zero items.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public BookStoreRankFragmentAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView chip = new TextView(context);
        // 10dp in pixels, e.g. density 2.0 gives 20px padding on each side.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        chip.setPadding(pad, pad, pad, pad);
        chip.setGravity(Gravity.CENTER);
        // setTextSize(float) takes sp units.
        chip.setTextSize(14);
        chip.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BookStoreRankFragmentAdapter.Holder(chip);
    }

    @Override
    public void onBindViewHolder(BookStoreRankFragmentAdapter.Holder holder, int position) {
        ListmodulesBean.DataBean.ContentBean item = list.get(position);
        TextView chip = (TextView) holder.itemView;
        chip.setText(item.getTitle());
        // Colors follow the item's current select flag, so rebinding after a tap repaints the
        // chip.
        chip.setTextColor(context.getResources().getColor(item.isSelect() ? R.color.uib_white : R.color.uib_text));
        chip.setBackgroundColor(context.getResources().getColor(item.isSelect() ? R.color.colorAccent : R.color.uib_bg));
        chip.setOnClickListener(v -> {
            item.setSelect(!item.isSelect());
            // The position is read at click time, since the position from binding can be out of
            // date after list changes.
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
