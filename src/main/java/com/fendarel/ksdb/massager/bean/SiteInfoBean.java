/*
 * Holds the display data for one site as plain fields, with a getter and a setter for each: four
 * int image ids, several text fields and a list of strings. No method checks or converts its
 * input. Every getter returns exactly what the last setter stored, or 0 and null for a new
 * instance.
 */
package com.fendarel.ksdb.massager.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also writes the list in type_summarize, so that list must be a
 * serializable implementation such as ArrayList.
 */
public class SiteInfoBean implements Serializable{
    /**
     * No equals or hashCode is defined, so two beans with the same id are still different objects
     * to collections.
     */
    private int id;
    private int firstImgId;
    private int acupointImgId;
    private int useImgId;
    private int powerImgId;
    private String site;
    private String summarize;//简述
    private String type;//健身按摩:增进发育、松弛解痉
    private String use_rate;//频率
    private String use_power;//强度
    private String acupoint_site;//穴位部位
    private String acupoint;//穴位
    private List<String> type_summarize;

    public int getFirstImgId() {
        return firstImgId;
    }

    public void setFirstImgId(int firstImgId) {
        this.firstImgId = firstImgId;
    }

    public int getAcupointImgId() {
        return acupointImgId;
    }

    public void setAcupointImgId(int acupointImgId) {
        this.acupointImgId = acupointImgId;
    }

    public int getUseImgId() {
        return useImgId;
    }

    public void setUseImgId(int useImgId) {
        this.useImgId = useImgId;
    }

    public int getPowerImgId() {
        return powerImgId;
    }

    public void setPowerImgId(int powerImgId) {
        this.powerImgId = powerImgId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getSummarize() {
        return summarize;
    }

    public void setSummarize(String summarize) {
        this.summarize = summarize;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUse_rate() {
        return use_rate;
    }

    public void setUse_rate(String use_rate) {
        this.use_rate = use_rate;
    }

    public String getUse_power() {
        return use_power;
    }

    public void setUse_power(String use_power) {
        this.use_power = use_power;
    }

    public String getAcupoint_site() {
        return acupoint_site;
    }

    public void setAcupoint_site(String acupoint_site) {
        this.acupoint_site = acupoint_site;
    }

    public String getAcupoint() {
        return acupoint;
    }

    public void setAcupoint(String acupoint) {
        this.acupoint = acupoint;
    }

    public List<String> getType_summarize() {
        return type_summarize;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getType_summarize.
     */
    public void setType_summarize(List<String> type_summarize) {
        this.type_summarize = type_summarize;
    }

}
