/*
 * Carries per-request user details and a private-view flag for the plugin, each null until set.
 * The getters hide nulls: isViewPrivate reports false for an unset flag, and the name getters pass
 * the stored value through CommonUtil.getString. isEmpty and toString read the raw fields instead,
 * so they can tell unset from set.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

/**
 * Class to combine some plugin-specific extra parameters.
 */
public class PluginExtraParameters {

    private Boolean viewPrivate;
    private String userName;
    private String userFirstName;
    private String userLastName;

    public boolean isViewPrivate() {
        // An unset flag counts as false.
        return viewPrivate != null && viewPrivate;
    }

    public void setViewPrivate(Boolean viewPrivate) {
        this.viewPrivate = viewPrivate;
    }

    public String getUserName() {
        return CommonUtil.getString(userName);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserFirstName() {
        return CommonUtil.getString(userFirstName);
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return CommonUtil.getString(userLastName);
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    /**
     * userName is not checked, so an instance with only a user name set still counts as empty.
     */
    public boolean isEmpty() {
        return viewPrivate == null
                && userFirstName == null
                && userLastName == null;
    }

    private static String getDumpWithDistinctNull(String s) {
        // Quotes real strings so a null field prints as null while the text "null" prints as
        // 'null'.
        return s == null ? "null" : "'" + s + "'";
    }

    @Override
    public String toString() {
        return "{"
                + "viewPrivate=" + viewPrivate
                + ", userName=" + getDumpWithDistinctNull(userName)
                + ", userFirstName=" + getDumpWithDistinctNull(userFirstName)
                + ", userLastName=" + getDumpWithDistinctNull(userLastName)
                + '}';
    }
}
