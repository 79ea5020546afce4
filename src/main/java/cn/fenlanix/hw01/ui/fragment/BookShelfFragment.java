/*
 * Shows the shelf books read from DbSeeionHelper in a three-column grid and opens a tapped book in
 * ReadActivity. A long press switches into an edit mode where each cover shows a delete button.
 * reload refills the books list when the fragment resumes, when it is shown again and after each
 * delete. setEditModel sets the shared static editModel flag, shows or hides the done button and
 * rebinds all rows. Edit mode ends through the done button, an Event.ShelfDissmiss on RxBus,
 * hiding the fragment, or the shelf becoming empty.
 */
package cn.fenlanix.hw01.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.entity.db.BookShelf;
import cn.fenlanix.hw01.event.Event;
import cn.fenlanix.hw01.glide.GlideUtils;
import cn.fenlanix.hw01.ui.activity.ReadActivity;
import cn.fenlanix.hw01.ui.adapter.BookStoreRankFragmentAdapter;
import cn.fenlanix.hw01.utils.RxBus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 书架：书架上的书（封面、书名），点开阅读；长按进入编辑模式逐本删除
 */
public class BookShelfFragment extends Fragment {
    /**
     * 编辑模式中；HomeActivity 的返回键此时发 Event.ShelfDissmiss 退出编辑
     */
    public static boolean editModel;
    /**
     * Read by ShelfAdapter; reload clears and refills this same instance in place, so the adapter
     * never needs a new list.
     */
    private final List<BookShelf> books = new ArrayList<>();
    /**
     * Created with the fragment rather than the view, so the same adapter is set on each new
     * RecyclerView.
     */
    private final RecyclerView.Adapter<BookStoreRankFragmentAdapter.Holder> adapter = new ShelfAdapter();
    /**
     * Null before onCreateView and again after onDestroyView; reload treats null as having no view
     * to fill.
     */
    private TextView empty;
    private TextView done;
    private Disposable dismissSub;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        RecyclerView list = root.findViewById(R.id.shelf_list);
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        list.setAdapter(adapter);
        empty = root.findViewById(R.id.shelf_empty);
        done = root.findViewById(R.id.shelf_done);
        done.setOnClickListener(v -> setEditModel(false));
        // Delivered on the main thread because setEditModel touches views; disposed in
        // onDestroyView to match this view's lifetime.
        dismissSub = RxBus.getInstance().toObservable(Event.ShelfDissmiss.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> setEditModel(false));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the database on every resume, so books added or removed elsewhere show up on
        // return.
        reload();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Leaving the tab drops edit mode, so the shelf does not reappear with delete buttons
            // showing.
            setEditModel(false);
        } else {
            reload();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dismissSub != null) dismissSub.dispose();
        // The flag is static, so it is reset here or the next view would start in edit mode.
        editModel = false;
        // With empty cleared, later reload calls return early until a new view exists.
        empty = null;
    }

    private void reload() {
        // No view yet or view already destroyed: nothing to refill.
        if (empty == null) return;
        books.clear();
        List<BookShelf> all = DbSeeionHelper.getInstance().getAllBookShelf();
        if (all != null) books.addAll(all);
        empty.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
        // With no books left there is nothing to delete, so edit mode ends, e.g. right after
        // deleting the last book.
        if (books.isEmpty()) setEditModel(false);
        adapter.notifyDataSetChanged();
    }

    private void setEditModel(boolean on) {
        editModel = on;
        if (done != null) done.setVisibility(on ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private class ShelfAdapter extends RecyclerView.Adapter<BookStoreRankFragmentAdapter.Holder> {
        @Override
        public BookStoreRankFragmentAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BookStoreRankFragmentAdapter.Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shelf_book, parent, false));
        }

        @Override
        public void onBindViewHolder(BookStoreRankFragmentAdapter.Holder holder, int position) {
            BookShelf book = books.get(position);
            View item = holder.itemView;
            ((TextView) item.findViewById(R.id.shelf_name)).setText(book.getName());
            // The cover comes from defcover on the shelf entry.
            GlideUtils.getInstance().loadImage(book.getDefcover(), item.findViewById(R.id.shelf_cover));
            View delete = item.findViewById(R.id.shelf_delete);
            delete.setVisibility(editModel ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(v -> {
                // The bookid is turned into a string with + "" for the delete call; reload then
                // rereads the whole shelf rather than removing one row.
                DbSeeionHelper.getInstance().deleteBookShelf(book.getBookid() + "");
                reload();
            });
            item.setOnClickListener(v -> {
                // In edit mode a tap on the cover does nothing, so only the delete button acts.
                if (!editModel) {
                    ReadActivity.startActivity(v.getContext(), book.getBookid() + "", book.getChapterid() + "",
                            true, book.getDefcover(), book.getSource());
                }
            });
            item.setOnLongClickListener(v -> {
                setEditModel(true);
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return books.size();
        }
    }
}
