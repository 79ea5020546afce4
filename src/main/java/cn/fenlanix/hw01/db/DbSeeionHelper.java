/*
 * Keeps the app's local SQLite data in one database with four tables: the book shelf keyed by
 * integer book id, Google purchase records keyed by payid, offline downloads keyed by text book
 * id, and a text key-value table for counters and times. One process-wide instance is built lazily
 * on the application context, and every public method except addToDownloadDb is synchronized on
 * it, so reads and read-modify-write updates such as counters do not interleave. addToDownloadDb
 * records a download, then fetches chapters on a GeekThread worker, writes each one as a JSON file
 * and marks the row finished.
 */
package cn.fenlanix.hw01.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.fenlanix.hw01.api.RetrofitWithStringHelper;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.entity.BookEntity;
import cn.fenlanix.hw01.entity.DownloadEntity;
import cn.fenlanix.hw01.entity.LocalBookEntityJson;
import cn.fenlanix.hw01.entity.db.BookShelf;
import cn.fenlanix.hw01.entity.db.GoogleOrderEntity;
import cn.fenlanix.hw01.thread.GeekThreadManager;
import cn.fenlanix.hw01.thread.ThreadPriority;
import cn.fenlanix.hw01.thread.ThreadType;
import cn.fenlanix.hw01.thread.task.GeekThread;
import cn.fenlanix.hw01.tools.Tools;

/**
 * 本地数据库：书架、谷歌订单、离线下载，以及键值表（阅读时长、弹窗次数与时间、视频次数）
 */
public class DbSeeionHelper extends SQLiteOpenHelper {

    private static final String TAG = "DbSeeionHelper";
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static DbSeeionHelper instance;

    private DbSeeionHelper(Context context) {
        // Schema version 1; onUpgrade is empty, so raising this number leaves existing tables as
        // they are.
        super(context, "hw01.db", null, 1);
    }

    public static synchronized DbSeeionHelper getInstance() {
        if (instance == null) {
            // Built on the application context, so this depends on MyApplication.onCreate having
            // already run.
            instance = new DbSeeionHelper(MyApplication.getMyApplication());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database file is first created.
        db.execSQL("CREATE TABLE shelf (bookid INTEGER PRIMARY KEY, chapterid INTEGER, name TEXT, author TEXT,"
                + " cover TEXT, source TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE google_order (payid TEXT PRIMARY KEY, recp TEXT, orderid TEXT, productid TEXT,"
                + " package_name TEXT)");
        // Book ids are TEXT here but INTEGER in shelf; download lookups pass the string id
        // unchanged.
        db.execSQL("CREATE TABLE download (bookid TEXT PRIMARY KEY, name TEXT, onlyfree INTEGER, status INTEGER)");
        db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------- 书架 ----------

    /** 旧版书架整体迁入 */
    public synchronized void insertBookShelfsToDB(List<BookShelf> books) {
        if (books == null) return;
        for (BookShelf b : books) {
            // Each book goes through putShelf, so books already on the shelf keep their rows.
            putShelf(b.getBookid(), b.getChapterid(), b.getName(), b.getAuthor(), b.getDefcover(), b.getSource());
        }
    }

    /** 加入书架；已在书架上的书保留阅读进度 */
    public synchronized void insertBookShelfToDB(LocalBookEntityJson book) {
        if (book == null) return;
        try {
            // The site id arrives as text and must parse as an integer; e.g. "12a" is logged and
            // the book is not added.
            putShelf(Integer.parseInt(book.getSiteBookID()), book.getChapterid(), book.getName(), book.getAuthor(),
                    book.getCover(), book.getSource());
        } catch (NumberFormatException e) {
            Log.e(TAG, "bad book id " + book.getSiteBookID());
        }
    }

    private void putShelf(int bookid, int chapterid, String name, String author, String cover, String source) {
        ContentValues v = new ContentValues();
        v.put("bookid", bookid);
        v.put("chapterid", chapterid);
        v.put("name", name);
        v.put("author", author);
        v.put("cover", cover);
        v.put("source", source);
        v.put("time", System.currentTimeMillis());
        // CONFLICT_IGNORE leaves an existing row untouched: re-adding book 7 at chapter 1 keeps
        // its stored chapter 30 and time.
        getWritableDatabase().insertWithOnConflict("shelf", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** 该书在书架上则返回一项，否则空列表 */
    public synchronized List<BookShelf> getBookShelf(int siteBookId) {
        // At most one row, since bookid is the primary key.
        return queryShelf("bookid = ?", new String[]{String.valueOf(siteBookId)});
    }

    /** 全部书架，最近阅读/加入的在前 */
    public synchronized List<BookShelf> getAllBookShelf() {
        return queryShelf(null, null);
    }

    private List<BookShelf> queryShelf(String where, String[] args) {
        List<BookShelf> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("shelf",
                new String[]{"bookid", "chapterid", "name", "author", "cover", "source"},
                where, args, null, null, "time DESC")) {
            while (c.moveToNext()) {
                list.add(new BookShelf(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5)));
            }
        }
        return list;
    }

    public synchronized void deleteBookShelf(String siteBookId) {
        getWritableDatabase().delete("shelf", "bookid = ?", new String[]{siteBookId});
    }

    public synchronized void updateReadProgress(String siteBookId, int chapterId) {
        ContentValues v = new ContentValues();
        v.put("chapterid", chapterId);
        v.put("time", System.currentTimeMillis());
        // Updates only an existing row; for a book not on the shelf nothing is written.
        getWritableDatabase().update("shelf", v, "bookid = ?", new String[]{siteBookId});
    }

    // ---------- 键值 ----------

    private String getValue(String key) {
        try (Cursor c = getReadableDatabase().query("kv", new String[]{"v"}, "k = ?", new String[]{key},
                null, null, null)) {
            // A missing key gives null, which the numeric readers turn into 0.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private void setValue(String key, String value) {
        ContentValues v = new ContentValues();
        v.put("k", key);
        v.put("v", value);
        // CONFLICT_REPLACE makes this an insert-or-overwrite keyed by k.
        getWritableDatabase().insertWithOnConflict("kv", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private int getInt(String key) {
        try {
            String v = getValue(key);
            // Missing or non-numeric values count as 0.
            return v == null ? 0 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 累计阅读时长 */
    public synchronized double getReadTime() {
        try {
            String v = getValue("read_time");
            return v == null ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 累加阅读时长（秒）：ReadActivity 在 onPause 时记下章节在屏的时间 */
    public synchronized void addReadTime(double seconds) {
        // Read and write happen under the instance lock: with 120.5 stored, adding 30 stores
        // "150.5".
        setValue("read_time", String.valueOf(getReadTime() + seconds));
    }

    /** 今天浮标激励视频的播放次数 */
    public synchronized int getVideNumber3() {
        // The key includes Tools.formatCurrentDay, so each new day starts from 0; rows for earlier
        // days stay in kv.
        return getInt("video3_" + Tools.formatCurrentDay());
    }

    public synchronized void setVidePlayNumber3(int number) {
        setValue("video3_" + Tools.formatCurrentDay(), String.valueOf(number));
    }

    /** 当天弹窗次数 +1 */
    public synchronized void savePopWindowNumbers(String day) {
        // Example: the first call for a day stores 1 and the next 2; a missing or non-numeric
        // value restarts from 0, so it stores 1.
        setValue("pop_num_" + day, String.valueOf(getInt("pop_num_" + day) + 1));
    }

    public synchronized int getPopWindowNumbers(String day) {
        return getInt("pop_num_" + day);
    }

    /** 某类弹窗最后一次弹出的时间（秒） */
    public synchronized void setLastPopuptime(String type, String epochSecs) {
        // The value is stored as the text given, without any numeric check.
        setValue("pop_time_" + type, epochSecs);
    }

    // ---------- 谷歌订单 ----------

    public synchronized void saveGoogleOrderData(GoogleOrderEntity order) {
        ContentValues v = new ContentValues();
        v.put("payid", order.getPayid());
        v.put("recp", order.getRecp());
        v.put("orderid", order.getOrderid());
        v.put("productid", order.getProductid());
        v.put("package_name", order.getPackageName());
        // Replaces any earlier record with the same payid.
        getWritableDatabase().insertWithOnConflict("google_order", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<GoogleOrderEntity> getGoogleOrderDataFromDB() {
        List<GoogleOrderEntity> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("google_order",
                new String[]{"payid", "recp", "orderid", "productid", "package_name"},
                null, null, null, null, null)) {
            while (c.moveToNext()) {
                GoogleOrderEntity o = new GoogleOrderEntity();
                o.setPayid(c.getString(0));
                o.setRecp(c.getString(1));
                o.setOrderid(c.getString(2));
                o.setProductid(c.getString(3));
                o.setPackageName(c.getString(4));
                list.add(o);
            }
        }
        return list;
    }

    public synchronized void deleteGoogleOrderEntity(String payid) {
        getWritableDatabase().delete("google_order", "payid = ?", new String[]{payid});
    }

    // ---------- 离线下载 ----------

    public synchronized DownloadEntity getDownLoadEntity(String siteBookId) {
        try (Cursor c = getReadableDatabase().query("download", new String[]{"bookid", "name", "onlyfree", "status"},
                "bookid = ?", new String[]{siteBookId}, null, null, null)) {
            // null when the book was never queued; addToDownloadDb writes status 0 when it starts
            // and 1 when its loop ends.
            return c.moveToFirst() ? new DownloadEntity(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3)) : null;
        }
    }

    /**
     * Synchronized because the worker thread calls it at the end of a download, while other
     * threads may be using this instance.
     */
    private synchronized void putDownload(String bookId, String name, int onlyfree, int status) {
        ContentValues v = new ContentValues();
        v.put("bookid", bookId);
        v.put("name", name);
        v.put("onlyfree", onlyfree);
        v.put("status", status);
        getWritableDatabase().insertWithOnConflict("download", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 记下载（状态 0）并在后台逐章下载：onlyFree 时只下免费章，从第 startIndex 章起；
     * 章节存为 files/books/&lt;SiteBookID&gt;/&lt;chapterid&gt;.json，完成后状态 1
     */
    public void addToDownloadDb(BookEntity book, boolean onlyFree, int startIndex) {
        // Returns before any row is written when the book or its data is missing.
        if (book == null || book.getData() == null) return;
        final BookEntity.Data data = book.getData();
        final String bookId = data.getSiteBookID();
        final int only = onlyFree ? 1 : 0;
        // The row is written with status 0 on the calling thread before the worker starts, so
        // getDownLoadEntity sees the download right away.
        putDownload(bookId, data.getName(), only, 0);
        GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                super.run();
                File dir = new File(MyApplication.getMyApplication().getFilesDir(), "books/" + bookId);
                // Creates books/<id> under the app's files directory together with any missing
                // parent folders.
                dir.mkdirs();
                List<BookEntity.Data.Chapter> chapters = data.getChapters();
                // A negative startIndex counts as 0 and a null chapter list skips the loop; e.g.
                // startIndex 3 with 10 chapters visits indexes 3 through 9.
                for (int i = Math.max(0, startIndex); chapters != null && i < chapters.size(); i++) {
                    BookEntity.Data.Chapter ch = chapters.get(i);
                    // With onlyFree, any chapter whose free flag is not 1 is skipped.
                    if (onlyFree && ch.getFree() != 1) continue;
                    try {
                        String s = RetrofitWithStringHelper.getService().getChapter(bookId, String.valueOf(ch.getId()))
                                .blockingGet();
                        JSONObject json = new JSONObject(s);
                        JSONObject chapter = json.optJSONObject("data");
                        if (json.optInt("status") != 1 || chapter == null) continue; // 未购买的收费章
                        // Named after the chapter id, e.g. chapter 15 becomes 15.json; an existing
                        // file is overwritten.
                        try (OutputStream out = new FileOutputStream(new File(dir, ch.getId() + ".json"))) {
                            // Only the inner data object is saved, encoded as UTF-8.
                            out.write(chapter.toString().getBytes("UTF-8"));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "download chapter " + bookId + "/" + ch.getId(), e);
                    }
                }
                // Set to 1 once the loop ends, even if some chapters failed or were skipped.
                putDownload(bookId, data.getName(), only, 1);
            }
        }, ThreadType.NORMAL_THREAD);
    }
}
