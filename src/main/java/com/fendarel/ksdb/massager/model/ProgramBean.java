/*
 * Data holders for the site response. The outer class has no fields and only namespaces DataBean,
 * which carries a detail string, the body parts (BuweiBean) and the custom program categories
 * (FangAnBean). Parts and categories are tied only by equal nameFlag strings, and screens compare
 * these with String.equals, so "3" does not match "03". Each part nests its own symptom
 * descriptions (ZzlistBean). No field is checked, and the lists stay null until they are set.
 */
package com.fendarel.ksdb.massager.model;

import java.util.List;

/**
 * getSite 返回的部位与方案（data 部分即 DataBean）：
 * {"detail":"帮助页地址","buwei":[BuweiBean...],"fangAn":[FangAnBean...]}。
 * 与 com.fendarel.ksdb.bean.ProgramBean 不是同一个类。
 */
public class ProgramBean {

    /**
     * The data payload itself; ProgramActivity and MassagerHelpActivity receive it directly as
     * their callback type.
     */
    public static class DataBean {
        private String detail;
        /**
         * ProgramActivity copies this list in order into its grid, and MassagerHelpActivity scans
         * it for the selected flag.
         */
        private List<BuweiBean> buwei;
        /**
         * Feeds the hot program list in ProgramActivity; entries link to parts only through
         * nameFlag.
         */
        private List<FangAnBean> fangAn;

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public List<BuweiBean> getBuwei() {
            return buwei;
        }

        public void setBuwei(List<BuweiBean> buwei) {
            this.buwei = buwei;
        }

        public List<FangAnBean> getFangAn() {
            return fangAn;
        }

        public void setFangAn(List<FangAnBean> fangAn) {
            this.fangAn = fangAn;
        }

        /**
         * 部位。nameFlag 为十进制数字串，决定设备程序（Command.getLocalComm / getCommand）。
         * imgRes、pasteimgRes 为本地图片资源 id（无网络图片时使用）。
         */
        public static class BuweiBean {
            private int id;
            private String language;
            private String name;
            /**
             * Kept as a string and compared with String.valueOf(MyApplication.selectId), so a
             * value with leading zeros or spaces would never match.
             */
            private String nameFlag;
            private String symptoms;
            private String firstPic;
            /**
             * An int resource id where 0 means none was set, since 0 is never a valid Android
             * resource id; the same holds for pasteimgRes.
             */
            private int imgRes;
            private String pasteimg;
            private int pasteimgRes;
            /**
             * A UI selection flag stored on the bean; it defaults to false, and nothing in this
             * class changes it.
             */
            private boolean select;
            /**
             * May be null; MassagerHelpActivity checks for that before building its adapter.
             */
            private List<ZzlistBean> zzlist;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getLanguage() {
                return language;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getNameFlag() {
                return nameFlag;
            }

            public void setNameFlag(String nameFlag) {
                this.nameFlag = nameFlag;
            }

            public String getSymptoms() {
                return symptoms;
            }

            public void setSymptoms(String symptoms) {
                this.symptoms = symptoms;
            }

            public String getFirstPic() {
                return firstPic;
            }

            public void setFirstPic(String firstPic) {
                this.firstPic = firstPic;
            }

            public int getImgRes() {
                return imgRes;
            }

            public void setImgRes(int imgRes) {
                this.imgRes = imgRes;
            }

            public String getPasteimg() {
                return pasteimg;
            }

            public void setPasteimg(String pasteimg) {
                this.pasteimg = pasteimg;
            }

            public int getPasteimgRes() {
                return pasteimgRes;
            }

            public void setPasteimgRes(int pasteimgRes) {
                this.pasteimgRes = pasteimgRes;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }

            public List<ZzlistBean> getZzlist() {
                return zzlist;
            }

            public void setZzlist(List<ZzlistBean> zzlist) {
                this.zzlist = zzlist;
            }

            /**
             * 部位的症状说明：describe 中各条以 | 分隔。
             */
            public static class ZzlistBean {
                private String title;
                private String firstPic;
                /**
                 * Several items share one string separated by |; for example, "a|b|c" holds three.
                 * A reader using String.split must pass "\\|", because a bare "|" is an empty
                 * regex alternation that splits between every character.
                 */
                private String describe;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getFirstPic() {
                    return firstPic;
                }

                public void setFirstPic(String firstPic) {
                    this.firstPic = firstPic;
                }

                public String getDescribe() {
                    return describe;
                }

                public void setDescribe(String describe) {
                    this.describe = describe;
                }
            }
        }

        /**
         * 自定义方案分类：count 为使用人数，nameFlag 为所属部位。
         */
        public static class FangAnBean {
            /**
             * Plain int with no checks, so it may be 0 or anything the response sends.
             */
            private int count;
            private String name;
            private String picUrl;
            /**
             * Matched against BuweiBean.nameFlag by exact string equality, so both must use the
             * same decimal form.
             */
            private String nameFlag;

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPicUrl() {
                return picUrl;
            }

            public void setPicUrl(String picUrl) {
                this.picUrl = picUrl;
            }

            public String getNameFlag() {
                return nameFlag;
            }

            public void setNameFlag(String nameFlag) {
                this.nameFlag = nameFlag;
            }
        }
    }
}
