/*
 * Holds the update-prompt values that UpdateAppUtils fills from the server response; a positive
 * update value makes runUpdate open the update screen.
 */
package com.melsalia.cscframework.model;

public class UpdateInfo {

    public int update = 0;
    public boolean force = false;
    public String updateContent;
    public String updateTitle;
    public String cancelBtnText;
    public String confirmBtnText;
    public String apkUrl;
    public String referrer;
    public String config;

}
