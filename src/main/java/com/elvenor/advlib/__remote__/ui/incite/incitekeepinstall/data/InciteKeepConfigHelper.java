/*
 * Caches the parsed config for the process after its first successful load.
 */
package com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.data;

import com.elvenor.advlib.__remote__.utils.JSONPaser;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the task's settings from keepinstall_config.json on the class path.
 */
public class InciteKeepConfigHelper {
    private static ConfigBean config;

    /**
     * A missing resource or unparsable JSON leaves config null, so the next call tries again.
     */
    public static synchronized ConfigBean getKeepInstallCoinfig() {
        if (config == null) {
            InputStream in = InciteKeepConfigHelper.class.getResourceAsStream("/keepinstall_config.json");
            if (in != null) {
                // Gson fills ConfigBean's private fields by name, such as coin_num.
                config = JSONPaser.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), ConfigBean.class);
            }
        }
        return config;
    }

    public static boolean enableKeepInstall() {
        ConfigBean bean = getKeepInstallCoinfig();
        // False whenever no config could be read.
        return bean != null && bean.isEnable();
    }
}
