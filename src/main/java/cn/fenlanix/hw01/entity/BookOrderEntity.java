/*
 * Whole-book download quote with status, free chapter count, downloaded count, total cost, the
 * user's balance and a VIP flag. All are ints that read 0 when unset.
 */
package cn.fenlanix.hw01.entity;

/**
 * 整本下载报价
 */
public class BookOrderEntity {
    private int status;
    private int free_chapter_count;
    private int have_download_num;
    private int need_total_money;
    private int user_money;
    private int is_vip;

    public int getStatus() {
        return status;
    }

    public int getFree_chapter_count() {
        return free_chapter_count;
    }

    public int getHave_download_num() {
        return have_download_num;
    }

    public int getNeed_total_money() {
        return need_total_money;
    }

    public int getUser_money() {
        return user_money;
    }

    public int getIs_vip() {
        return is_vip;
    }
}
