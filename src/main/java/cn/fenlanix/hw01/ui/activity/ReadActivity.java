/*
 * Reader screen that fetches one chapter at a time by book and chapter id, shows its text, and
 * moves to the previous or next chapter by the ids the server returns. shownId, prevId and nextId
 * track the position; loadChapter disables both buttons until showChapter or showMessage sets them
 * again. Shelved books save progress after each chapter and resume from it. After each chapter an
 * ad is requested through the shared ChapterAdUtils instance unless adFree, which RxBus events can
 * switch. Time between onResume and onPause is added to the stored read time.
 */
package cn.fenlanix.hw01.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.api.RetrofitWithStringHelper;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.entity.ChapterEntity;
import cn.fenlanix.hw01.entity.db.BookShelf;
import cn.fenlanix.hw01.event.Event;
import cn.fenlanix.hw01.utils.AppUtils;
import cn.fenlanix.hw01.utils.ChapterAdUtils;
import cn.fenlanix.hw01.utils.RxBus;
import cn.fenlanix.hw01.utils.RxUtil;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 阅读器：从服务器取章节显示，章末显示章节广告
 */
public class ReadActivity extends FragmentActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private String bookId;
    /**
     * A value of 0 or less in prevId or nextId means no such chapter; buttons are enabled only for
     * positive ids.
     */
    private int shownId, prevId, nextId;
    private TextView titleView, contentView;
    private ScrollView scrollView;
    private LinearLayout adContainer;
    private Button prevBtn, nextBtn;
    /**
     * elapsedRealtime at the last onResume; it is not affected by wall-clock changes.
     */
    private long resumedAt;
    /** 免广告用户(gdt_ad_info 的 isAdVip 非 0)：章末不请求广告 */
    private boolean adFree;

    public static void startActivity(Context context, String bookId, String chapterId, boolean inShelf, String cover, String source) {
        startActivity(context, bookId, null, null, chapterId, inShelf, cover, source);
    }

    /** chapterId "0"或""：书架上的书从保存的章节读，否则从第一章 */
    public static void startActivity(Context context, String bookId, String bookName, String author, String chapterId, boolean inShelf, String cover, String source) {
        // Only bookId and chapterId go into the intent; the name, author, cover, source and
        // inShelf arguments are not passed on.
        Intent intent = new Intent(context, ReadActivity.class)
                .putExtra("bookId", bookId).putExtra("chapterId", chapterId);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent); // 是否在书架以数据库为准
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        titleView = findViewById(R.id.read_title);
        contentView = findViewById(R.id.read_content);
        scrollView = findViewById(R.id.read_scroll);
        adContainer = findViewById(R.id.read_ad_container);
        prevBtn = findViewById(R.id.read_prev);
        nextBtn = findViewById(R.id.read_next);
        prevBtn.setOnClickListener(v -> loadChapter(String.valueOf(prevId)));
        nextBtn.setOnClickListener(v -> loadChapter(String.valueOf(nextId)));
        // Read once here; later changes arrive only through the RxBus events below.
        adFree = getSharedPreferences("gdt_ad_info", MODE_PRIVATE).getInt("isAdVip", 0) != 0;
        // closeAdView turns ads off and hides the current one at once; both handlers move to the
        // UI thread, where adFree and the views are used.
        disposables.add(RxBus.getInstance().toObservable(Event.closeAdView.class).subscribe(e -> AppUtils.runOnUI(() -> {
            adFree = true;
            adContainer.setVisibility(View.GONE);
        })));
        // openAdView only allows an ad for the next chapter; it shows nothing now.
        disposables.add(RxBus.getInstance().toObservable(Event.openAdView.class)
                .subscribe(e -> AppUtils.runOnUI(() -> adFree = false)));
        bookId = getIntent().getStringExtra("bookId");
        String chapterId = getIntent().getStringExtra("chapterId");
        BookShelf shelf = shelfBook();
        if (TextUtils.isEmpty(chapterId) || "0".equals(chapterId)) {
            // E.g. a shelf row with chapterid 57 resumes at "57"; a book not on the shelf requests
            // "0".
            chapterId = shelf != null ? shelf.getChapterid() + "" : "0"; // 0 = 第一章
        }
        loadChapter(chapterId);
    }

    private BookShelf shelfBook() {
        try {
            // A null or non-numeric bookId makes parseInt throw, which counts as not shelved.
            List<BookShelf> list = DbSeeionHelper.getInstance().getBookShelf(Integer.parseInt(bookId));
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void loadChapter(String chapterId) {
        // Disabled during the request, so taps cannot start loads for ids that are about to
        // change.
        prevBtn.setEnabled(false);
        nextBtn.setEnabled(false);
        disposables.add(RetrofitWithStringHelper.getService().getChapter(bookId, chapterId)
                .compose(RxUtil::toSimpleSingle)
                .subscribe(this::showChapter, e -> showMessage(getString(R.string.read_load_failed))));
    }

    private void showChapter(String s) {
        ChapterEntity chapter;
        try {
            JSONObject json = new JSONObject(s);
            JSONObject data = json.optJSONObject("data");
            // A status other than 1 or missing data shows the server's message in place of
            // content.
            if (json.optInt("status") != 1 || data == null) {
                showMessage(json.optString("message")); // 如收费章节
                return;
            }
            chapter = new Gson().fromJson(data.toString(), ChapterEntity.class);
        } catch (Exception e) {
            showMessage(getString(R.string.read_load_failed));
            return;
        }
        shownId = chapter.getChapterid();
        prevId = chapter.getPrev();
        nextId = chapter.getNext();
        titleView.setText(chapter.getTitle());
        contentView.setText(chapter.getContent());
        // Scrolls to the top so the new chapter starts at its beginning.
        scrollView.scrollTo(0, 0);
        prevBtn.setEnabled(prevId > 0);
        nextBtn.setEnabled(nextId > 0);
        // Progress is saved only for shelved books, checked afresh for each chapter.
        if (shelfBook() != null) {
            DbSeeionHelper.getInstance().updateReadProgress(bookId, shownId);
        }
        loadChapterAd();
    }

    /** 读不到章节：显示原因，"上一章"回到刚才读的那章 */
    private void showMessage(String message) {
        titleView.setText("");
        contentView.setText(message);
        adContainer.setVisibility(View.GONE);
        // Before any chapter has loaded shownId is 0, so prev stays disabled as well.
        prevId = shownId;
        nextId = 0;
        prevBtn.setEnabled(prevId > 0);
        nextBtn.setEnabled(false);
    }

    /** 章末广告：先Facebook，失败后依次AdMob、MoPub、Mintegral(ChapterAdUtils的回退链) */
    private void loadChapterAd() {
        // Clears and hides the last chapter's ad before deciding whether to load another.
        adContainer.removeAllViews();
        adContainer.setVisibility(View.GONE);
        if (adFree) return;
        ChapterAdUtils ads = ChapterAdUtils.getInstance();
        // Each cast picks a setListener overload; the singleton holds these lambdas, which capture
        // this activity, until onDestroy clears them.
        ads.setListener((ChapterAdUtils.loadFaceAdSuccess) ad -> showAd("facebook_native"));
        ads.setListener((ChapterAdUtils.loadAdmobAdSuccess) ad -> showAd("admob_native"));
        ads.setListener((ChapterAdUtils.loadMopubAdSuccess) ad -> showAd("mopub_native"));
        ads.setListener((ChapterAdUtils.loadMintegralAdSuccess) (list, handler) -> showAd("mintegral_native"));
        // Arrays.asList is fixed-size; the ArrayList copy can grow or shrink.
        ads.setReaderChapter(new ArrayList<>(Arrays.asList("admob_native", "mopub_native", "mintegral_native")));
        ads.loadNativeAd(getApplicationContext());
    }

    private void showAd(String network) {
        // 记下该网络的使用时间(ChapterAdUtils据此做冷却)
        getSharedPreferences("readpage_ad_notes", MODE_PRIVATE).edit()
                .putLong(network + "_time", System.currentTimeMillis()).apply();
        // Views are touched only on the UI thread; the check drops the ad if the activity is
        // finishing or ads were turned off meanwhile.
        AppUtils.runOnUI(() -> {
            if (isFinishing() || adFree) return;
            TextView label = new TextView(this);
            label.setText(getString(R.string.read_ad_label, network));
            adContainer.removeAllViews();
            adContainer.addView(label);
            adContainer.setVisibility(View.VISIBLE);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedAt = SystemClock.elapsedRealtime();
    }

    /** 阅读时长（JSHandler getParams 的 "time"）加上本次在屏时间 */
    @Override
    protected void onPause() {
        // Seconds as a double, e.g. 90500 ms on screen adds 90.5.
        DbSeeionHelper.getInstance().addReadTime((SystemClock.elapsedRealtime() - resumedAt) / 1000.0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        ChapterAdUtils ads = ChapterAdUtils.getInstance();
        // Clears all four listeners, so the singleton stops holding this activity.
        ads.setListener((ChapterAdUtils.loadFaceAdSuccess) null);
        ads.setListener((ChapterAdUtils.loadAdmobAdSuccess) null);
        ads.setListener((ChapterAdUtils.loadMopubAdSuccess) null);
        ads.setListener((ChapterAdUtils.loadMintegralAdSuccess) null);
        super.onDestroy();
    }
}
