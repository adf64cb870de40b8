/*
 * Holds the login reply: a token plus the signed-in staff member's details in StaffInfoDTO. Fields
 * are filled by reflective parsing. Only bingdingPhone and ifFinishTask have setters, so those two
 * are the only values the app can change later on the kept instance.
 */
package com.bradevik.shop.bean;

public class LoginBean {
    String token;
    StaffInfoDTO staffInfoDTO;

    public String getToken() {
        return token;
    }

    public StaffInfoDTO getStaffInfoDTO() {
        return staffInfoDTO;
    }

    public static class StaffInfoDTO {
        String id;
        String loginAccount;
        String realName;
        int role;//0店长  1员工  2超级管理员
        String merchantName;
        /**
         * StaffAdminActivity sends this value as merchantDetailId when it requests the staff list.
         */
        String merchantDetailId;
        String bingdingPhone;
        String createDate;
        int ifOriginalPassword;//0:初始密码
        String ifFinishTask;

        public String getId() {
            return id;
        }

        public String getLoginAccount() {
            return loginAccount;
        }

        public String getRealName() {
            return realName;
        }

        public int getRole() {
            return role;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public String getMerchantDetailId() {
            return merchantDetailId;
        }

        public String getBingdingPhone() {
            return bingdingPhone;
        }

        /**
         * Lets the app update the kept bean after a phone change without signing in again.
         * MineTest expects the new number here straight after binding.
         */
        public void setBingdingPhone(String bingdingPhone) {
            this.bingdingPhone = bingdingPhone;
        }

        public String getCreateDate() {
            return createDate;
        }

        public int getIfOriginalPassword() {
            return ifOriginalPassword;
        }

        public String getIfFinishTask() {
            return ifFinishTask;
        }

        public void setIfFinishTask(String ifFinishTask) {
            this.ifFinishTask = ifFinishTask;
        }
    }
}
