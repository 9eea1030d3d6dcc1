/*
 * Offers an app a keep-installed task and later pays coins for apps that stayed installed. addTask
 * posts a delayed check. The check filters the ad by an in-memory running list, an experiment
 * feature and a persisted blacklist, then asks InciteKeepinstallDialog to show the task. Only when
 * that dialog is showing does saveTaskInfo persist the app record and member id. checkAndAddcoin,
 * in the main process, collects records dated yesterday whose package is still installed, requests
 * coins for them, and on success drops every record not dated today. All persisted state is one
 * KeepInstallData JSON string under KEY, holding the record list and a comma-separated blacklist.
 */
package com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall;

import android.text.TextUtils;

import com.elvenor.advlib.__remote__.__bootstrap__.Stabber;
import com.elvenor.advlib.__remote__.core.ICliFactory;
import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.utils.APKUtils;
import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;
import com.elvenor.advlib.__remote__.core.proto.utils.DateUtils;
import com.elvenor.advlib.__remote__.core.proto.utils.ListUtils;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.framework.UniBundle;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data.ConfigBean;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data.InciteKeepConfigHelper;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data.KeepInstalAppInfo;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data.KeepInstallData;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.TraceHelper;
import com.elvenor.advlib.__remote__.utils.JSONPaser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InciteKeepInstallHelper {
    /**
     * Eagerly created single instance; runningTask is therefore shared by every caller of
     * getInstance.
     */
    private static InciteKeepInstallHelper instance = new InciteKeepInstallHelper();
    /**
     * UniBundle key of the KeepInstallData JSON; saveTaskInfo, getLastdayTaskInfo and getBlackList
     * each parse it fresh, and the first two rewrite it whole.
     */
    private static final String KEY = "incite_keep_install_appinfo";
    /**
     * Member id saved when a task dialog shows; getMemberid falls back to it.
     */
    private static final String KEY_MEMBERID = "incite_keep_install_appinfo_memberid";
    /**
     * Package names each followed by a comma, for example "a.b,c.d,". Entries are appended and
     * never removed here, so for the life of the process a package is offered at most once,
     * whether or not its dialog showed.
     */
    private StringBuffer runningTask = new StringBuffer();

    public static InciteKeepInstallHelper getInstance() {
        return instance;
    }

    /*
     * 条件判断
     * 1、memberId 不为空
     * 2、是否开启APP保持安装任务
     *
     * */
    public void addTask(AdsObject adsObject, String memberId) {
        TraceHelper.inciteKeepInstallLogTrace("addTask : memberid = " + memberId + " , enable = " + InciteKeepConfigHelper.enableKeepInstall());
        // An empty or null memberId, or the feature being off, returns before anything is
        // scheduled.
        if (TextUtils.isEmpty(memberId) || !InciteKeepConfigHelper.enableKeepInstall()) {
            return;
        }

        // The check runs 300 ms later on the business handler; any Throwable is logged and
        // swallowed so a malformed AdsObject does not break that handler's thread.
        HandlerUtil.getBusinessHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    checkAndshowTask(adsObject, memberId);
                } catch (Throwable t) {
                    TraceHelper.inciteKeepInstallLogTrace("异常返回 ：msg = " + t.getMessage());
                    t.printStackTrace();
                }
            }
        }, 300);
    }

    private void checkAndshowTask(AdsObject adsObject, String memberId) {
        if (adsObject == null) {
            TraceHelper.inciteKeepInstallLogTrace("adsobject 为 null , 返回");
            return;
        }

        String pkgName = adsObject.getPackageName();

        // The buffer is package names each followed by a comma, so only a whole name matches.
        if (("," + runningTask).contains("," + pkgName + ",")) {
            TraceHelper.inciteKeepInstallLogTrace("任务正在执行, 返回");
            return;
        }

        // Only ads carrying experiment feature "305465" qualify.
        if (!adsObject.hasExpFeature("305465")) {
            TraceHelper.inciteKeepInstallLogTrace("没有功能号, 返回");
            return;
        }

        // The persisted blacklist gains every package that saveTaskInfo saved, so an app whose
        // task once showed is not offered again, even after a restart. Wrapping both sides in
        // commas matches whole names: for package "c", the list "a.b,c.d" becomes ",a.b,c.d," and
        // does not contain ",c,".
        String blackList = getBlackList();
        if (!TextUtils.isEmpty(blackList)) {
            if (("," + blackList + ",").contains("," + pkgName + ",")) {
                TraceHelper.inciteKeepInstallLogTrace("命中黑名单, 返回");
                return;
            }
        }

        KeepInstalAppInfo instalAppInfo = new KeepInstalAppInfo();
        // Stamped with today's date; getLastdayTaskInfo pays a record only when this date equals
        // yesterday's.
        instalAppInfo.setDate(DateUtils.getTodayDate());
        instalAppInfo.setPackageName(adsObject.getPackageName());
        instalAppInfo.setLogoUrl(adsObject.native_material.app_logo);
        instalAppInfo.setAppName(adsObject.getAppName());

        TraceHelper.inciteKeepInstallLogTrace("准备展示任务弹窗 : pkg = " + pkgName);
        // Marked as running before the dialog is requested, because showing may wait for the app
        // to return to the foreground plus 10 s. A second addTask for the same package in that
        // window returns early.
        runningTask.append(pkgName).append(",");

        // Persisting happens in onShow, so a task whose dialog never appears leaves no record and
        // no blacklist entry.
        InciteKeepinstallDialog.showTaskDialog(adsObject, instalAppInfo, new InciteKeepinstallDialog.onDialogCallback() {
            @Override
            public void onShow() {
                saveTaskInfo(instalAppInfo);
                UniBundle.putString(KEY_MEMBERID, memberId);
            }
        });
    }

    /*
     * 执行逻辑 : 5s 后判断
     *  1）取前一天记录且仍安装的app
     *  2）走发放流程，并成功后清理数据
     *
     * */
    public void checkAndAddcoin() {
        // Both guards return without scheduling anything, so other processes never pay coins.
        if (!InciteKeepConfigHelper.enableKeepInstall()) {
            return;
        }

        if (!ICliFactory.isMainProcess) {
            return;
        }

        TraceHelper.inciteKeepInstallLogTrace("5秒后判断今日奖励");
        HandlerUtil.getBusinessHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final ConfigBean config = InciteKeepConfigHelper.getKeepInstallCoinfig();
                List<KeepInstalAppInfo> list = getLastdayTaskInfo(false);

                // Pays only with a positive scene, a positive coin_num × coin_rate and at least
                // one qualifying app.
                if (config != null && config.getAddcoin_scene() > 0 && config.getCoin_num() * config.getCoin_rate() > 0 && ListUtils.getListSize(list) > 0) {
                    TraceHelper.inciteKeepInstallLogTrace("可发奖励app数量：" + list.size());

                    // The amount is coin_num times the number of apps, with the rate passed
                    // separately. For example, coin_num 10, rate 2 and three apps call
                    // addCoin(scene, 30, 2).
                    InciteKeepAddcoin.addCoin(config.getAddcoin_scene(),
                            config.getCoin_num() * list.size(),
                            config.getCoin_rate(),
                            new InciteKeepAddcoin.Callback() {
                                @Override
                                public void onSucdess() {
                                    // Records are removed only on success. After a failure they
                                    // stay, so a later call on the same day can pay them again.
                                    clearLastdayTaskInfo();
                                    TraceHelper.inciteKeepInstallLogTrace("金币发放成功，清理数据");
                                }
                            });

                } else {
                    TraceHelper.inciteKeepInstallLogTrace("没有可发奖励的app , 或者金币配置异常");
                }
            }
        }, 5000);
    }

    /**
     * Read-modify-write of the stored JSON: it appends the record and adds its package to the
     * blacklist. An unparsable or empty value starts a fresh KeepInstallData.
     */
    private void saveTaskInfo(KeepInstalAppInfo info) {

        String value = UniBundle.getString(KEY, "");
        KeepInstallData data = null;
        if (!TextUtils.isEmpty(value)) {
            data = JSONPaser.parseObject(value, KeepInstallData.class);
        }

        if (data == null) {
            data = new KeepInstallData();
        }

        if (data.getAppInfos() == null) {
            data.setAppInfos(new ArrayList<KeepInstalAppInfo>());
        }

        List<KeepInstalAppInfo> infos = data.getAppInfos();
        infos.add(info);
        data.setAppInfos(infos);

        String blackList = data.getBlackList();
        // The comma is added only when the list already has entries, so "a.b" becomes "a.b,c.d"
        // and a first entry has no leading comma.
        if (!TextUtils.isEmpty(blackList)) {
            blackList += ",";
        }

        blackList += info.getPackageName();
        data.setBlackList(blackList);

        String _newValue = JSONPaser.toJSONString(data);
        UniBundle.putString(KEY, _newValue);

        TraceHelper.inciteKeepInstallLogTrace("写入本地数据完成 : pkg = " + info.getPackageName());
        TraceHelper.inciteKeepInstallLogTrace("写入本地数据完成 : total = " + _newValue);
    }

    /**
     * Reuses getLastdayTaskInfo with clearing on. That removes every record not dated today and
     * rewrites KEY, while the blacklist is kept.
     */
    private void clearLastdayTaskInfo() {
        getLastdayTaskInfo(true);
    }

    /*
     * 获取前一天完成任务的信息
     * */
    private List<KeepInstalAppInfo> getLastdayTaskInfo(boolean needClearLastDayData) {
        String value = UniBundle.getString(KEY, "");
        String today = DateUtils.getTodayDate();
        String lastday = DateUtils.getLastDate();
        List<KeepInstalAppInfo> lday = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            KeepInstallData data = JSONPaser.parseObject(value, KeepInstallData.class);
            if (data != null) {
                List<KeepInstalAppInfo> infos = data.getAppInfos();
                if (ListUtils.getListSize(infos) <= 0) {
                    return lday;
                }

                Iterator<KeepInstalAppInfo> iterator = infos.iterator();//用迭代器删除
                while (iterator.hasNext()) {
                    KeepInstalAppInfo info = iterator.next();
                    // Today's records are never paid or removed here. Records older than yesterday
                    // are never paid, only removed when clearing.
                    if (!info.getDate().equals(today)) {
                        if (info.getDate().equals(lastday)) {
                            // Installation is checked at the moment of the call, not at the time
                            // the record was saved.
                            if (APKUtils.checkApkExist(ContextUtils.getAppContext(), info.getPackageName())) {
                                lday.add(info);
                                TraceHelper.inciteKeepInstallLogTrace("需要发放奖励的apk:" + info.getPackageName());
                            }
                        }

                        if (needClearLastDayData) {
                            iterator.remove();
                        }
                    }
                }

                if (needClearLastDayData) {
                    // The blacklist inside data is written back unchanged.
                    UniBundle.putString(KEY, JSONPaser.toJSONString(data));
                }
            }
        }

        return lday;
    }

    /**
     * Returns "" when nothing is stored or it does not parse; otherwise it returns
     * data.getBlackList() as stored.
     */
    public String getBlackList() {

        String value = UniBundle.getString(KEY, "");
        KeepInstallData data = null;
        if (!TextUtils.isEmpty(value)) {
            data = JSONPaser.parseObject(value, KeepInstallData.class);
        }

        String blackList = "";
        if (data != null) {
            blackList = data.getBlackList();
        }

        return blackList;
    }

    public String getMemberid() {
        // Prefers the member_id value read through Stabber.getQukanValue, then falls back to the
        // member id last saved when a task showed, then "".
        String memberid = (String) Stabber.getQukanValue(ContextUtils.getAppContext(), "member_id");

        if (TextUtils.isEmpty(memberid)) {
            memberid = UniBundle.getString(KEY_MEMBERID, "");
        }

        return memberid;
    }
}
