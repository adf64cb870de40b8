/*
 * Holds an update check reply: the package download address, a display name, and the update mode
 * string described in the field comment.
 */
package com.bradevik.shop.bean;

public class UpdateBean {
    String packageUrl;
    String name;
    String updateMode;//0:无需更新 1:建议更新 2:强制更新

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getName() {
        return name;
    }

    public String getUpdateMode() {
        return updateMode;
    }
}
