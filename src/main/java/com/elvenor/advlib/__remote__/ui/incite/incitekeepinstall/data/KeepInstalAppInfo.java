/*
 * Plain record that Gson writes and reads by field name inside the task's stored JSON, such as
 * {"date":…,"packageName":…}; the accessors only copy values.
 */
package com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data;

/**
 * One offered task: the ad's app and the day it was offered ("yyyy-MM-dd").
 */
public class KeepInstalAppInfo {
    /**
     * Uses the same pattern that DateUtils produces, so a record's day can be compared with
     * getTodayDate or getLastDate as strings.
     */
    private String date;
    private String packageName;
    private String logoUrl;
    private String appName;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
