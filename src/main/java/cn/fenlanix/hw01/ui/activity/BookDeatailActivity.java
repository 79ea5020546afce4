/*
 * Shows one book's details, taken from the numeric id in the launch URL, with read, add-to-shelf
 * and download actions. onCreate requests the book info; showBook stores the result in book, and
 * the three actions do nothing until it is set. Shelf state is read from the local database each
 * time it is needed. All requests go into one CompositeDisposable disposed in onDestroy.
 */
package cn.fenlanix.hw01.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.api.RetrofitWithGsonHelper;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.dialog.DownloadDialog;
import cn.fenlanix.hw01.entity.BookEntity;
import cn.fenlanix.hw01.entity.LocalBookEntityJson;
import cn.fenlanix.hw01.glide.GlideUtils;
import cn.fenlanix.hw01.utils.MyToast;
import cn.fenlanix.hw01.utils.RxUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.disposables.CompositeDisposable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 书籍详情：extra "book_detail_url"(含 books/<id>)
 */
public class BookDeatailActivity extends FragmentActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private String bookId;
    private BookEntity book;
    private View loading;
    private Button shelfBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        String url = getIntent().getStringExtra("book_detail_url");
        // Takes the first run of digits after "books/", e.g. ".../books/123?x=1" gives "123"; a
        // null or non-matching URL closes the screen.
        Matcher m = Pattern.compile("books/([0-9]+)").matcher(url == null ? "" : url);
        if (!m.find()) {
            finish();
            return;
        }
        bookId = m.group(1);
        loading = findViewById(R.id.book_detail_loading);
        shelfBtn = findViewById(R.id.book_detail_shelf);
        findViewById(R.id.book_detail_read).setOnClickListener(v -> read());
        shelfBtn.setOnClickListener(v -> addToShelf());
        findViewById(R.id.book_detail_download).setOnClickListener(v -> download());
        // Any network or parsing error shows the generic failure toast.
        disposables.add(RetrofitWithGsonHelper.getService().getBookInfo(bookId)
                .compose(RxUtil::toSimpleSingle)
                .subscribe(this::showBook, e -> failed(getString(R.string.book_detail_failed))));
    }

    private void failed(String message) {
        // Hides the spinner first, so every failure path ends with it gone.
        loading.setVisibility(View.GONE);
        MyToast.showShortToast(this, message);
    }

    private void showBook(BookEntity entity) {
        loading.setVisibility(View.GONE);
        // A status other than 1 or missing data is a failure, showing the server's message when
        // there is one.
        if (entity.getStatus() != 1 || entity.getData() == null) {
            failed(entity.getMessage() != null ? entity.getMessage() : getString(R.string.book_detail_failed));
            return;
        }
        // Set only after validation, so the actions can rely on book.getData() being non-null.
        book = entity;
        BookEntity.Data d = entity.getData();
        try {
            // Copies the site id into ID when it parses as an int; otherwise ID keeps its parsed
            // value.
            d.ID = Integer.parseInt(d.getSiteBookID());
        } catch (NumberFormatException ignored) {
        }
        ((TextView) findViewById(R.id.book_detail_name)).setText(d.getName());
        ((TextView) findViewById(R.id.book_detail_author)).setText(d.getAuthor());
        ((TextView) findViewById(R.id.book_detail_intro)).setText(d.getIntro());
        ((TextView) findViewById(R.id.book_detail_chapters)).setText(getString(R.string.book_detail_chapters,
                d.getChapters() == null ? 0 : d.getChapters().size()));
        GlideUtils.getInstance().loadImage(d.getCover(), (ImageView) findViewById(R.id.book_detail_cover));
        updateShelfButton();
    }

    private boolean onShelf() {
        try {
            // bookId is all digits but can overflow int, e.g. "99999999999" throws here and counts
            // as not on the shelf.
            return !DbSeeionHelper.getInstance().getBookShelf(Integer.parseInt(bookId)).isEmpty();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void updateShelfButton() {
        boolean in = onShelf();
        // Disabled once shelved, so the book cannot be added twice from here.
        shelfBtn.setEnabled(!in);
        shelfBtn.setText(in ? R.string.book_detail_on_shelf : R.string.book_detail_add_shelf);
    }

    private void read() {
        if (book == null) return;
        BookEntity.Data d = book.getData();
        // Chapter "0" tells ReadActivity to resume from the saved chapter or start at the first;
        // ReadActivity reads shelf state from the database itself.
        ReadActivity.startActivity(this, bookId, d.getName(), d.getAuthor(), "0", onShelf(), d.getCover(), d.getSource());
    }

    private void addToShelf() {
        // Rechecks the database in case the book was shelved after the button was last updated.
        if (book == null || onShelf()) return;
        BookEntity.Data d = book.getData();
        // Gson maps this object onto LocalBookEntityJson, so the keys must match that class's
        // field or serialized names.
        JsonObject json = new JsonObject();
        json.addProperty("SiteBookID", bookId);
        json.addProperty("name", d.getName());
        json.addProperty("author", d.getAuthor());
        json.addProperty("cover", d.getCover());
        json.addProperty("source", d.getSource());
        // Chapter 0 means no progress yet, which ReadActivity reads as the first chapter.
        json.addProperty("chapterid", 0);
        DbSeeionHelper.getInstance().insertBookShelfToDB(new Gson().fromJson(json, LocalBookEntityJson.class));
        MyToast.showShortToast(this, getString(R.string.book_detail_added));
        updateShelfButton();
    }

    private void download() {
        if (book == null) return;
        // Shown until the order arrives; DownloadDialog then shows and hides it through the
        // callback.
        loading.setVisibility(View.VISIBLE);
        disposables.add(RetrofitWithGsonHelper.getService().getBookOrder(bookId)
                .compose(RxUtil::toSimpleSingle)
                .subscribe(order -> {
                    loading.setVisibility(View.GONE);
                    // Any status other than 1 is treated as a failed order.
                    if (order.getStatus() != 1) {
                        failed(getString(R.string.book_detail_order_failed));
                        return;
                    }
                    new DownloadDialog(this, R.style.dialog, order, book, new DownloadDialog.CallBack() {
                        @Override
                        public void showLoadding() {
                            loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void dissmissLoadding() {
                            loading.setVisibility(View.GONE);
                        }
                    }).show();
                }, e -> failed(getString(R.string.book_detail_order_failed))));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops pending callbacks from touching views of a destroyed activity.
        disposables.dispose();
        super.onDestroy();
    }
}
