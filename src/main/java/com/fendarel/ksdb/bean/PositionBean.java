/*
 * Plain data holder for a selected body part, carrying both the name flag (id) and the part's own
 * id (refId), plus display text and image references.
 */
package com.fendarel.ksdb.bean;

/**
 * 选中的部位，由部位列表的点选生成，作为粘性事件发给按摩页面。
 * id 是部位的 nameFlag（决定读取哪个程序文件），refId 是部位本身的 id。
 */
public class PositionBean {
    private int id;
    private String name;
    private int refId;
    /**
     * pasteimg is an image address and pasteimgRes a local resource id; they are separate fields,
     * and either may be unset (null or 0).
     */
    private String pasteimg;
    private int pasteimgRes;
    private String symptoms;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRefId() {
        return refId;
    }

    public void setRefId(int refId) {
        this.refId = refId;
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

    public String getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(String symptoms) {
        this.symptoms = symptoms;
    }
}
