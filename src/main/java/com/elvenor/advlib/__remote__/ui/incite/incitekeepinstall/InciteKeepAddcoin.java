package com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall;

import android.net.Uri;

import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.TraceHelper;

import org.json.JSONObject;

/**
 * Asks the ad server to grant coins to the member; on its yes the callback runs and the reward
 * dialog shows the coins granted.
 */
public class InciteKeepAddcoin {
    public static void addCoin(int scene, int coin, int rate, Callback callback) {
        try {
            String body = new Uri.Builder()
                    .appendQueryParameter("member_id", InciteKeepInstallHelper.getInstance().getMemberid())
                    .appendQueryParameter("scene", scene + "")
                    .appendQueryParameter("coin", coin + "")
                    .appendQueryParameter("rate", rate + "")
                    .build().getEncodedQuery();
            int granted = new JSONObject(InciteKeepReport.post("/addcoin", body)).getInt("granted");
            TraceHelper.inciteKeepInstallLogTrace("金币发放 : granted = " + granted);
            callback.onSucdess();
            InciteKeepRewardDialog.show(granted);
        } catch (Throwable t) {
            TraceHelper.inciteKeepInstallLogTrace("金币发放失败 : msg = " + t.getMessage());
        }
    }

    public interface Callback {
        void onSucdess();
    }
}
