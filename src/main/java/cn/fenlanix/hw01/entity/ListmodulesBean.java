/*
 * Bookstore modules, each DataBean holding a title and a list of ContentBean items. An item holds
 * either category fields or book fields, and only its select flag is writable.
 */
package cn.fenlanix.hw01.entity;

import java.util.List;

/**
 * 书城模块
 */
public class ListmodulesBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private List<ContentBean> content;

        public String getTitle() {
            return title;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        /**
         * 模块内容：分类（classid,title,cover）或书（bookid,title,author,cover,intro）；select 仅客户端用
         */
        public static class ContentBean {
            /**
             * classid and bookid are both ints, so whichever one an item lacks reads 0.
             */
            private int classid;
            private int bookid;
            private String title;
            private String author;
            private String cover;
            private String intro;
            /**
             * Client-side selection state; it starts false and changes only through setSelect.
             */
            private boolean select;

            public int getClassid() {
                return classid;
            }

            public int getBookid() {
                return bookid;
            }

            public String getTitle() {
                return title;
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

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }
}
