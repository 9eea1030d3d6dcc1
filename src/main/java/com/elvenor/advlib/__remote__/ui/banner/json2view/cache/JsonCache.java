package com.elvenor.advlib.__remote__.ui.banner.json2view.cache;

import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.utils.JSONPaser;

import java.io.InputStream;
import java.util.Scanner;

public class JsonCache {
    /**
     * The named layout from those shipped on the class path under json2view/, or null.
     */
    public static JsonStyleBean hasLocalJsonWithRecode(String name) {
        InputStream in = JsonCache.class.getResourceAsStream("/json2view/" + name + ".json");
        if (in == null) {
            return null;
        }
        return JSONPaser.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), JsonStyleBean.class);
    }
}
