/*
 * Built by U2HttpApi.fanliList: the constructor takes the reply's a, and each row of c is added
 * through getC as a CBean filled by reflection. The list is final and starts empty, so a reply
 * without c gives an empty list, never null.
 */
package com.u2.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A rebate list: a is "1" on success, c holds the rows.
 */
public class RatabeListResult {
    private String a;
    private final List<CBean> c = new ArrayList<>();

    public RatabeListResult(String a) {
        this.a = a;
    }

    public String getA() {
        return a;
    }

    public List<CBean> getC() {
        return c;
    }

    /**
     * A waiting row has time and money; a processed one has date, user_amount, uptime, state and
     * the reviewer's remark ext_pt.
     */
    public static class CBean {
        /**
         * All fields are set by U2HttpApi.bean from same-named keys, which relies on CBean's
         * implicit no-argument constructor; keys the row lacks stay null.
         */
        private String id;
        private String gamename;
        private String image;
        private String date;
        private String time;
        private String money;
        private String user_amount;
        private String uptime;
        private String ext_pt;
        /**
         * state is read with optInt, so a missing or non-numeric value leaves 0.
         */
        private int state;

        public String getId() {
            return id;
        }

        public String getGamename() {
            return gamename;
        }

        public String getImage() {
            return image;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTime() {
            return time;
        }

        public String getMoney() {
            return money;
        }

        public String getUser_amount() {
            return user_amount;
        }

        public void setUser_amount(String user_amount) {
            this.user_amount = user_amount;
        }

        public String getUptime() {
            return uptime;
        }

        public String getExt_pt() {
            return ext_pt;
        }

        public int getState() {
            return state;
        }
    }
}
