/*
 * Data holder for a user-defined massage program: identity, part flag, display text, and an
 * ordered list of segments, each pairing a technique category with a duration in minutes.
 */
package com.fendarel.ksdb.massager.model;

import java.util.List;

/**
 * 自定义（DIY）方案：buwei 为部位 nameFlag（十进制数字串），infos 为依次执行的各段。
 */
public class DIYProgramBean {
    private int id;
    private String buwei;
    private String name;
    private String symptoms;
    private String pasteimg;
    /**
     * List order is the run order; a total length, if needed, is the sum of min, for example
     * segments of 2.5 and 3 minutes give 5.5 minutes.
     */
    private List<Info> infos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBuwei() {
        return buwei;
    }

    public void setBuwei(String buwei) {
        this.buwei = buwei;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(String symptoms) {
        this.symptoms = symptoms;
    }

    public String getPasteimg() {
        return pasteimg;
    }

    public void setPasteimg(String pasteimg) {
        this.pasteimg = pasteimg;
    }

    public List<Info> getInfos() {
        return infos;
    }

    public void setInfos(List<Info> infos) {
        this.infos = infos;
    }

    /**
     * 方案的一段：category 为手法（0 按压 1 捶打 2 针灸 3 揉捏），min 为分钟数。
     */
    public static class Info {
        private int category;
        /**
         * Minutes as a float so fractional durations such as 0.5 fit; nothing here converts them
         * to seconds.
         */
        private float min;

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public float getMin() {
            return min;
        }

        public void setMin(float min) {
            this.min = min;
        }
    }
}
