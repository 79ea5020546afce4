/*
 * Drives the book download dialog through the book detail screen against ServerStandIn, which the
 * tests adjust per case (VIP flag, free downloads used, coin balance). Each test opens a book,
 * waits for the server's quote to fill the dialog, taps an option and then checks four things: the
 * dialog state, any follow-up dialog or toast, the download record in the local database and the
 * chapter files written under the app's files directory. A download counts as done only when its
 * database entry reaches status 1.
 */
package cn.fenlanix.hw01.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.entity.DownloadEntity;
import cn.fenlanix.hw01.server.ServerStandIn;
import cn.fenlanix.hw01.ui.activity.BookDeatailActivity;
import cn.fenlanix.hw01.ui.activity.HomeActivity;
import cn.fenlanix.hw01.ui.widght.CenterAnimDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Download dialog as BookDeatailActivity opens it: freeChaptersQueuedAndDownloaded (free chapters; all
 * chapters refused to a non-VIP), coinPurchaseChargesOrSendsToUserCentre (CenterAnimDialog confirm -> coins drop,
 * full download; too few coins -> user centre; a charge the server refuses shows its message);
 * rule: freeUnlockQueuesAtOnceThenItemsShowDownloaded (have_download_num > 0, finished full download).
 */
public class DownloadDialogTest extends AppTestSupport {

    /**
     * Opens the detail screen for a book id on the server's books path and waits until the book
     * name has been filled in, so the detail request has completed before the caller taps
     * anything.
     */
    private static BookDeatailActivity detail(String id) {
        BookDeatailActivity a = Robolectric.buildActivity(BookDeatailActivity.class, new Intent()
                .putExtra("book_detail_url", ServerStandIn.get().host() + "books/" + id)).setup().get();
        waitFor(() -> ((TextView) a.findViewById(R.id.book_detail_name)).length() > 0);
        return a;
    }

    /** Taps download and returns the dialog once the order quote has arrived. */
    private static Dialog openDownload(BookDeatailActivity a) {
        // Remembers the current dialog so that the wait below can only succeed on a newly shown
        // one, even if an earlier dialog is still on screen.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.book_detail_download).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static String[] items(Dialog d) {
        // Reads the three option labels in a fixed order: the free-chapters item, the all-chapters
        // item and the cost line beneath it.
        return new String[]{text(d, R.id.first_item_tv), text(d, R.id.second_item_tv), text(d, R.id.second_sub_item)};
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static DownloadEntity finished(String id) {
        // Polls until the book's record exists and has status 1, which marks a finished download.
        waitFor(() -> DbSeeionHelper.getInstance().getDownLoadEntity(id) != null
                && DbSeeionHelper.getInstance().getDownLoadEntity(id).getStatus() == 1);
        return DbSeeionHelper.getInstance().getDownLoadEntity(id);
    }

    private static int files(String id) {
        // Counts the files saved for the book under the app's files directory.
        String[] names = new File(MyApplication.getMyApplication().getFilesDir(), "books/" + id).list();
        // File.list returns null when the folder does not exist, so a book with nothing written
        // counts as 0.
        return names == null ? 0 : names.length;
    }

    @Test
    public void freeChaptersQueuedAndDownloaded() {
        register();
        BookDeatailActivity a = detail("1001");
        Dialog d = openDownload(a);
        assertArrayEquals(new String[]{"下载前2章节", "下载全部章节", "需要花费60金币"}, items(d));

        d.findViewById(R.id.all_item_lt).performClick();
        // The refusal shows only as a toast: the dialog stays open and no download record is
        // created.
        waitFor(() -> "对不起，不能下载全部章节".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        assertNull(DbSeeionHelper.getInstance().getDownLoadEntity("1001"));

        // The free option closes the dialog, marks the record free-only and writes 2 chapter
        // files, matching the "first 2 chapters" label.
        d.findViewById(R.id.first_lt).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, finished("1001").getOnlyfree());
        assertEquals(2, files("1001"));

        Dialog again = openDownload(a);
        assertEquals("前2章节已下载", items(again)[0]);
        again.findViewById(R.id.first_lt).performClick();
        // Once the free chapters are downloaded, tapping that option again does nothing and the
        // dialog stays open.
        assertTrue(again.isShowing());
    }

    @Test
    public void coinPurchaseChargesOrSendsToUserCentre() {
        ServerStandIn.User u = register();
        u.vip = true;
        // With the one free download already used, the VIP user is quoted 60 coins instead of a
        // free download.
        u.freeDownloadsUsed = 1;
        BookDeatailActivity a = detail("1001");
        Dialog d = openDownload(a);
        assertEquals("需要花费60金币", items(d)[2]);
        d.findViewById(R.id.all_item_lt).performClick();
        assertFalse(d.isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CenterAnimDialog);
        assertEquals("需要使用60金币下载书籍《青梅雨巷》", text(confirm, R.id.confirm_message));
        assertEquals("立即下载", text(confirm, R.id.confirm_yes));
        confirm.findViewById(R.id.confirm_yes).performClick();
        assertEquals(0, finished("1001").getOnlyfree());
        // The charge is deducted on the server: 100 before minus 60 leaves 40, and all 4 chapters
        // are written.
        assertEquals(40, u.money);
        assertEquals(4, files("1001"));

        BookDeatailActivity b = detail("1002");
        // This user now has 40 coins, which is less than the 60 this book costs, so the confirm
        // dialog offers the way to earn coins instead of downloading.
        openDownload(b).findViewById(R.id.all_item_lt).performClick();
        Dialog earn = ShadowDialog.getLatestDialog();
        assertEquals("抱歉,您的金币不足,快去赚金币吧", text(earn, R.id.confirm_message));
        earn.findViewById(R.id.confirm_yes).performClick();
        Intent centre = shadowOf(b).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), centre.getComponent().getClassName());
        // The confirm button opens HomeActivity on tab 3.
        assertEquals(3, centre.getIntExtra("tab", -1));

        u.money = 100;
        openDownload(b).findViewById(R.id.all_item_lt).performClick();
        Dialog stale = ShadowDialog.getLatestDialog();
        assertEquals("立即下载", text(stale, R.id.confirm_yes));
        // The balance drops after the quote was shown, so the dialog still offers a download, but
        // the server refuses the charge: 60 needed minus 10 held leaves 50 short.
        u.money = 10;
        stale.findViewById(R.id.confirm_yes).performClick();
        waitFor(() -> "金币不足，还差50金币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, u.money);
        // A refused charge leaves the balance unchanged and stores no record.
        assertNull(DbSeeionHelper.getInstance().getDownLoadEntity("1002"));
    }

    @Test
    public void freeUnlockQueuesAtOnceThenItemsShowDownloaded() {
        ServerStandIn.User u = register();
        u.vip = true;
        BookDeatailActivity a = detail("1002");
        Dialog d = openDownload(a);
        // A VIP user who has used no free downloads is shown the remaining free count instead of a
        // coin cost.
        assertEquals("剩余下载次数:1", items(d)[2]);
        d.findViewById(R.id.all_item_lt).performClick();
        assertFalse(d.isShowing());
        // No confirm dialog follows: the latest dialog is still the one just closed, and the
        // download starts at once.
        assertTrue(ShadowDialog.getLatestDialog() == d);
        assertEquals(0, finished("1002").getOnlyfree());
        assertEquals(4, files("1002"));
        // A free unlock leaves the balance at 100.
        assertEquals(100, u.money);

        Dialog done = openDownload(a);
        assertEquals("已下载全部章节", items(done)[1]);
        // After a full download, neither option does anything and the dialog stays open.
        done.findViewById(R.id.first_lt).performClick();
        done.findViewById(R.id.all_item_lt).performClick();
        assertTrue(done.isShowing());
        assertEquals(0, DbSeeionHelper.getInstance().getDownLoadEntity("1002").getOnlyfree());
    }
}
