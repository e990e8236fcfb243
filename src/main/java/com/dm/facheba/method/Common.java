package com.dm.facheba.method;

/**
 * One server reply: resCode ("1" means success), resMsg and resData, each kept as the text the
 * server sent.
 */
public class Common {
    private String resCode;
    private String resMsg;
    private String resData;

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    public String getResData() {
        return resData;
    }

    public void setResData(String resData) {
        this.resData = resData;
    }
}
