/*
 * Sends task events, and the coin request, to the configured ad server as form-encoded POSTs.
 * reportEvent builds the query of page, action, the ad's package and extra pairs on the caller's
 * thread, then queues the send on the business thread. Failures on that thread are logged and
 * dropped, with no retry. post is the shared blocking call that InciteKeepAddcoin also uses.
 */
package com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall;

import android.net.Uri;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data.InciteKeepConfigHelper;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.TraceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/**
 * Sends the task's events to the ad server, off the main thread.
 */
public class InciteKeepReport {
    /**
     * Same as the full overload, without the pkg parameter.
     */
    public static void reportEvent(String page, String action, Map<String, String> map) {
        reportEvent(null, page, action, map);
    }

    public static void reportEvent(AdsObject adsObject, String page, String action, Map<String, String> map) {
        Uri.Builder params = new Uri.Builder().appendQueryParameter("page", page).appendQueryParameter("action", action);
        if (adsObject != null) {
            params.appendQueryParameter("pkg", adsObject.getPackageName());
        }
        // The extra pairs follow page, action and pkg; map must not be null, and a repeated key is
        // sent twice.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        final String body = params.build().getEncodedQuery();
        // The network call runs on the business thread, because Android rejects network use on the
        // main thread.
        HandlerUtil.getBusinessHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    post("/report", body);
                } catch (Throwable t) {
                    TraceHelper.inciteKeepInstallLogTrace("上报失败 : msg = " + t.getMessage());
                }
            }
        });
    }

    /**
     * POSTs a form-encoded body to the ad server and returns its answer; a refusal throws.
     */
    static String post(String path, String body) throws IOException {
        // The configured server base followed by the path, such as "/report" or "/addcoin".
        URL url = new URL(InciteKeepConfigHelper.getKeepInstallCoinfig().getServer() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Connecting and reading each give up after 5 s.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // setDoOutput makes the request a POST that carries the body.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // For an error status, getInputStream throws IOException; that is how a refusal
            // surfaces.
            try (InputStream in = connection.getInputStream()) {
                // The "\\A" delimiter reads the whole answer; an empty answer throws
                // NoSuchElementException instead.
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } finally {
            // Disconnects in every case, including after a failure.
            connection.disconnect();
        }
    }
}
