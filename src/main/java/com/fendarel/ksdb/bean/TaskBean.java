/*
 * Data holder for a task list response: a single returnList of task entries, each with display
 * text, an image and three counters.
 */
package com.fendarel.ksdb.bean;

import java.util.List;

/**
 * 红包任务列表（getRedTaskList）：{"returnList":[{"title","describe","image","count","taskCount","liqucount"}]}。
 * count 为任务总次数，taskCount 为已完成次数，liqucount 为已领取次数。
 */
public class TaskBean {
    private List<ReturnListBean> returnList;

    public List<ReturnListBean> getReturnList() {
        return returnList;
    }

    public void setReturnList(List<ReturnListBean> returnList) {
        this.returnList = returnList;
    }

    public static class ReturnListBean {
        private String title;
        private String describe;
        private String image;
        /**
         * The three counters are independent ints, and nothing here keeps liqucount ≤ taskCount ≤
         * count. Example: count 5, taskCount 3, liqucount 2 leaves 5 − 3 = 2 tasks to finish and 3
         * − 2 = 1 finished task not yet claimed.
         */
        private int count;
        private int taskCount;
        private int liqucount;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getTaskCount() {
            return taskCount;
        }

        public void setTaskCount(int taskCount) {
            this.taskCount = taskCount;
        }

        public int getLiqucount() {
            return liqucount;
        }

        public void setLiqucount(int liqucount) {
            this.liqucount = liqucount;
        }
    }
}
