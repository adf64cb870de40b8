/*
 * Holds one page of the staff list reply. StaffAdminActivity appends getList() to its rows and
 * compares its size with the page limit to detect the last page.
 */
package com.bradevik.shop.bean;

import java.io.Serializable;
import java.util.List;

public class StaffBean {
    List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Serializable so that a row can travel whole as an Intent extra to the edit screen.
     */
    public static class ListBean implements Serializable {
        String id;
        String loginAccount;
        String realName;
        String bingdingPhone;
        String password;
        int role;//0店长  1员工  2超级管理员

        public String getId() {
            return id;
        }

        public String getLoginAccount() {
            return loginAccount;
        }

        public String getRealName() {
            return realName;
        }

        public String getBingdingPhone() {
            return bingdingPhone;
        }

        public String getPassword() {
            return password;
        }

        public int getRole() {
            return role;
        }
    }
}
