/*
 * Plain data holder for one rolling-text entry: an integer id and the content string, set and read
 * through accessors.
 */
package com.fendarel.ksdb.bean;

/**
 * 滚动文字（getRollingWords 的一条）：VerticalADView 逐条向上滚动显示 content。
 */
public class ADBean {
    private int id;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
