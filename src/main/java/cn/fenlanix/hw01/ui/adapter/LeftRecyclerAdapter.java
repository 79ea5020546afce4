/*
 * Builds the left column of ranking titles as TextViews created in code, one per DataBean, and
 * highlights the single row whose index equals selected. A tap does not move the highlight; it
 * only reports the row's adapter position to the LeftListener. The highlight moves only when
 * getSelectedPosition is called, which stores the index and rebinds all rows.
 */
package cn.fenlanix.hw01.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.entity.ListmodulesBean;

/**
 * 排行左栏：榜单标题，选中的一行高亮
 */
public class LeftRecyclerAdapter extends RecyclerView.Adapter<BookStoreRankFragmentAdapter.Holder> {
    public interface LeftListener {
        void onItemClick(int itempos);
    }

    private final Context context;
    private final List<ListmodulesBean.DataBean> list;
    private LeftListener listener;
    /**
     * Index of the highlighted row; it starts at 0, so the first title is highlighted before any
     * selection.
     */
    private int selected;

    public LeftRecyclerAdapter(Context context, List<ListmodulesBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setItemClickListener(LeftListener listener) {
        this.listener = listener;
    }

    /**
     * 选中第 position 行（高亮），返回它
     */
    public int getSelectedPosition(int position) {
        selected = position;
        // Rebinds every row because both the old and the new highlighted row must repaint.
        notifyDataSetChanged();
        return selected;
    }

    @Override
    public BookStoreRankFragmentAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(14);
        // Row height is 52 dp converted to pixels and truncated, e.g. density 2.0 gives 104 px and
        // 1.5 gives 78 px.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (52 * context.getResources().getDisplayMetrics().density)));
        return new BookStoreRankFragmentAdapter.Holder(row);
    }

    @Override
    public void onBindViewHolder(BookStoreRankFragmentAdapter.Holder holder, int position) {
        TextView row = (TextView) holder.itemView;
        boolean on = position == selected;
        row.setText(list.get(position).getTitle());
        row.setTextColor(context.getResources().getColor(on ? R.color.colorAccent : R.color.uib_text));
        row.setBackgroundColor(context.getResources().getColor(on ? R.color.uib_white : R.color.uib_bg));
        row.setOnClickListener(v -> {
            // getAdapterPosition is read at click time, so the reported index stays right if rows
            // move after binding; it can be NO_POSITION while a layout is pending.
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
