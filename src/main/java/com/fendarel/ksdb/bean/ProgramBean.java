/*
 * Plain data holder for one row of a program list; check defaults to false until it is set, and
 * the row holds no link back to the program it shows.
 */
package com.fendarel.ksdb.bean;

/**
 * 程序列表中的一行（ProgramAdapter）：标题、描述、是否勾选。
 * 与 massager.model.ProgramBean 不是同一个类。
 */
public class ProgramBean {
    private String title;
    private String desc;
    private boolean check;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
