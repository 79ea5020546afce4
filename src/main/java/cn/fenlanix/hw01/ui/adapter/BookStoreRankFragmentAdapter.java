/*
 * Shows books as item_store_book rows in a RecyclerView and opens a book detail screen on tap. The
 * static bindBook does all filling and click wiring, so other screens can fill the same row layout
 * without this adapter. The nested Holder is a bare ViewHolder that the category, left-column and
 * shelf adapters also use.
 */
package cn.fenlanix.hw01.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.entity.ListmodulesBean;
import cn.fenlanix.hw01.glide.GlideUtils;
import cn.fenlanix.hw01.ui.activity.BookDeatailActivity;

/**
 * 书的列表（排行右栏）：封面、书名、作者、简介；点击进书详情
 */
public class BookStoreRankFragmentAdapter extends RecyclerView.Adapter<BookStoreRankFragmentAdapter.Holder> {
    private final Context context;
    private final List<ListmodulesBean.DataBean.ContentBean> list;

    public BookStoreRankFragmentAdapter(Context context, List<ListmodulesBean.DataBean.ContentBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_store_book, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bindBook(holder.itemView, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * 填一行书（item_store_book）并设点击；书城首页也用
     */
    public static void bindBook(View row, ListmodulesBean.DataBean.ContentBean book) {
        ((TextView) row.findViewById(R.id.book_title)).setText(book.getTitle());
        ((TextView) row.findViewById(R.id.book_author)).setText(book.getAuthor());
        ((TextView) row.findViewById(R.id.book_intro)).setText(book.getIntro());
        // The cover goes through the shared GlideUtils instance, like every other cover in these
        // screens.
        GlideUtils.getInstance().loadImage(book.getCover(), row.findViewById(R.id.book_cover));
        // The context comes from the clicked view rather than from an adapter field, which is what
        // lets bindBook be static.
        row.setOnClickListener(v -> {
            Context c = v.getContext();
            Intent intent = new Intent(c, BookDeatailActivity.class);
            // The detail screen receives a full URL built from Constant.HOST, "books/" and the
            // bookid, e.g. bookid 123 gives HOST + "books/123".
            intent.putExtra("book_detail_url", Constant.HOST + "books/" + book.getBookid());
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
            // Activity context launches into its own task without it.
            if (!(c instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        });
    }

    /**
     * Holds nothing beyond itemView, so every binder looks up child views with findViewById on
     * each bind.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
