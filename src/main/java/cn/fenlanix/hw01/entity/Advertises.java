/*
 * Read-only advertising configuration: a top-level status, VIP flag and offline version, plus a
 * Data block. Data holds numeric counters, one AdSlot per named placement and video reward
 * settings. There are no setters or constructors, so values arrive only by writing the private
 * fields from outside. Getters return whatever is stored, with no defaults applied.
 */
package cn.fenlanix.hw01.entity;

/**
 * 广告配置
 */
public class Advertises {
    private int status;
    /**
     * Stored as an int flag, so an unset value reads 0.
     */
    private int isAdVip;
    private String offline_ver;
    /**
     * Null when never set, so callers must check it before reading any slot.
     */
    private Data data;

    public int getStatus() {
        return status;
    }

    public int getIsAdVip() {
        return isAdVip;
    }

    public String getOffline_ver() {
        return offline_ver;
    }

    public Data getData() {
        return data;
    }

    /**
     * Groups the counters with the placement slots; any slot or video block left unset reads as
     * null.
     */
    public static class Data {
        /**
         * The five counters are plain ints: missing values read 0, and no range is enforced here.
         */
        private int ad_page_number;
        private int adview_ad_number;
        private int gdt_ad_number;
        private int fill_page_number;
        private int fill_chapter_number;
        /**
         * Each placement has its own AdSlot object that carries only an ad id.
         */
        private AdSlot splah;
        private AdSlot reader_banner;
        private AdSlot book_detail_adid;
        private AdSlot class_page;
        private AdSlot reader_page;
        private AdSlot chapter_end;
        private AdSlot person;
        private AdSlot full_page;
        private AdSlot taskcenter_banner;
        /**
         * Unlike the plain slots, this carries btnname, guize, reward_sucess and link_url besides
         * its id.
         */
        private ReaderVideo reader_video;
        private WebVideo web_video;

        public int getAd_page_number() {
            return ad_page_number;
        }

        public int getAdview_ad_number() {
            return adview_ad_number;
        }

        public int getGdt_ad_number() {
            return gdt_ad_number;
        }

        public int getFill_page_number() {
            return fill_page_number;
        }

        public int getFill_chapter_number() {
            return fill_chapter_number;
        }

        public AdSlot getSplah() {
            return splah;
        }

        public AdSlot getReader_banner() {
            return reader_banner;
        }

        public AdSlot getBook_detail_adid() {
            return book_detail_adid;
        }

        public AdSlot getClass_page() {
            return class_page;
        }

        public AdSlot getReader_page() {
            return reader_page;
        }

        public AdSlot getChapter_end() {
            return chapter_end;
        }

        public AdSlot getPerson() {
            return person;
        }

        public AdSlot getFull_page() {
            return full_page;
        }

        public AdSlot getTaskcenter_banner() {
            return taskcenter_banner;
        }

        public ReaderVideo getReader_video() {
            return reader_video;
        }

        public WebVideo getWeb_video() {
            return web_video;
        }
    }

    /**
     * Single-field holder for a placement's ad id, a String that may be null.
     */
    public static class AdSlot {
        private String adid;

        public String getAdid() {
            return adid;
        }
    }

    /**
     * All five fields are Strings returned unchanged, so each may be null.
     */
    public static class ReaderVideo {
        private String reader_adid;
        private String btnname;
        private String guize;
        private String reward_sucess;
        private String link_url;

        public String getReader_adid() {
            return reader_adid;
        }

        public String getBtnname() {
            return btnname;
        }

        public String getGuize() {
            return guize;
        }

        public String getReward_sucess() {
            return reward_sucess;
        }

        public String getLink_url() {
            return link_url;
        }
    }

    /**
     * Like AdSlot, but the id is kept in web_adid.
     */
    public static class WebVideo {
        private String web_adid;

        public String getWeb_adid() {
            return web_adid;
        }
    }
}
