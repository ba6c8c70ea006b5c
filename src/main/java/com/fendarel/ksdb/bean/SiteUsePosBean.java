/*
 * Data holder for a body part's help content, split into two lists, dwList and ffList, whose
 * entries are static nested beans with getters and setters. MassagerHelpActivity passes each list
 * to its own adapter and view, so the two lists are shown independently and need not match in
 * length. Both lists stay null until they are set.
 */
package com.fendarel.ksdb.bean;

import java.util.List;

/**
 * 部位帮助：穴位位置（dwList）与使用方法（ffList）。
 * JSON: {"dwList":[{"zzTitle","title","describe","firstPic"}],
 *        "ffList":[{"zzTitle","pinlv","qiangdu","firstPic","secondPic"}]}
 */
public class SiteUsePosBean {
    private List<DwListBean> dwList;
    private List<FfListBean> ffList;

    public List<DwListBean> getDwList() {
        return dwList;
    }

    public void setDwList(List<DwListBean> dwList) {
        this.dwList = dwList;
    }

    public List<FfListBean> getFfList() {
        return ffList;
    }

    public void setFfList(List<FfListBean> ffList) {
        this.ffList = ffList;
    }

    /**
     * One dwList entry: zzTitle, title, describe text and a single picture, all strings, none
     * checked.
     */
    public static class DwListBean {
        private String zzTitle;
        private String title;
        /** 文字中的 \r\n 以字面形式保存，显示时换成换行 */
        private String describe;
        private String firstPic;

        public String getZzTitle() {
            return zzTitle;
        }

        public void setZzTitle(String zzTitle) {
            this.zzTitle = zzTitle;
        }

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

        public String getFirstPic() {
            return firstPic;
        }

        public void setFirstPic(String firstPic) {
            this.firstPic = firstPic;
        }
    }

    /**
     * One ffList entry; pinlv and qiangdu are kept as strings, so any numeric use must parse them
     * first, and it carries two pictures where a dwList entry has one.
     */
    public static class FfListBean {
        private String zzTitle;
        private String pinlv;
        private String qiangdu;
        private String firstPic;
        private String secondPic;

        public String getZzTitle() {
            return zzTitle;
        }

        public void setZzTitle(String zzTitle) {
            this.zzTitle = zzTitle;
        }

        public String getPinlv() {
            return pinlv;
        }

        public void setPinlv(String pinlv) {
            this.pinlv = pinlv;
        }

        public String getQiangdu() {
            return qiangdu;
        }

        public void setQiangdu(String qiangdu) {
            this.qiangdu = qiangdu;
        }

        public String getFirstPic() {
            return firstPic;
        }

        public void setFirstPic(String firstPic) {
            this.firstPic = firstPic;
        }

        public String getSecondPic() {
            return secondPic;
        }

        public void setSecondPic(String secondPic) {
            this.secondPic = secondPic;
        }
    }
}
