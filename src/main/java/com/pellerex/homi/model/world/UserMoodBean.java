/*
 * Holds a response's integer code and its TimeMoodBean payload as a plain mutable bean, with one
 * getter and setter per field.
 */
package com.pellerex.homi.model.world;

public class UserMoodBean {
    // 返回的代码
    private int code;

    // 返回的数据
    private TimeMoodBean timeMoodBean;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public TimeMoodBean getTimeMoodBean() {
        return timeMoodBean;
    }

    public void setTimeMoodBean(TimeMoodBean timeMoodBean) {
        this.timeMoodBean = timeMoodBean;
    }

}
