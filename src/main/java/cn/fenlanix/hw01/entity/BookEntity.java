/*
 * Book detail response in which status and message wrap a Data block. Data holds the book's
 * identifiers, display fields and chapter list, and each chapter carries a free flag.
 */
package cn.fenlanix.hw01.entity;

import java.util.List;

/**
 * 书籍详情
 */
public class BookEntity {
    private int status;
    private String message;
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Unlike the other fields, ID is public and has no getter, so it is read and written
         * directly.
         */
        public int ID;
        private String SiteBookID;
        private String name;
        private String author;
        private String cover;
        private String intro;
        private String source;
        /**
         * Null when not supplied, so code that loops over chapters must check it first.
         */
        private List<Chapter> chapters;

        public String getSiteBookID() {
            return SiteBookID;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getCover() {
            return cover;
        }

        public String getIntro() {
            return intro;
        }

        public String getSource() {
            return source;
        }

        public List<Chapter> getChapters() {
            return chapters;
        }

        /**
         * 章节目录项：free 1 免费，0 收费
         */
        public static class Chapter {
            private int id;
            private String title;
            /**
             * Stored as a plain int, so values other than 1 and 0 pass through unchecked.
             */
            private int free;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public int getFree() {
                return free;
            }
        }
    }
}
