/*
 * Read-only holder for one violation. Every value, including points, fine and the handled flag, is
 * a string, and ViolationAdapter shows them as they are.
 */
package com.pelnelix.ventures.violation.inquiry.bean;

/**
 * 一条违章（查询结果 violations 的一项）：时间、地点、行为、扣分、罚款、是否已处理（"1" 已处理）
 */
public class ViolationBean {

    private String date;
    private String area;
    private String act;
    private String fen;
    private String money;
    private String handled;

    public String getDate() {
        return date;
    }

    public String getArea() {
        return area;
    }

    public String getAct() {
        return act;
    }

    public String getFen() {
        return fen;
    }

    public String getMoney() {
        return money;
    }

    public String getHandled() {
        return handled;
    }
}
