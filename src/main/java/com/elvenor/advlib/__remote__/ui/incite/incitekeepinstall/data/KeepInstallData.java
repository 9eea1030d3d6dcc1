package com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data;

import java.util.List;

/**
 * What the task stores: its records and the comma-joined packages offered so far.
 */
public class KeepInstallData {
    private List<KeepInstalAppInfo> appInfos;
    private String blackList = "";

    public List<KeepInstalAppInfo> getAppInfos() {
        return appInfos;
    }

    public void setAppInfos(List<KeepInstalAppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    public String getBlackList() {
        return blackList;
    }

    public void setBlackList(String blackList) {
        this.blackList = blackList;
    }
}
