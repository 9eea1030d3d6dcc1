package com.elvenor.advlib.__remote__.ui.banner.json2view.bean;

import java.util.List;

/**
 * One view of a JSON layout. Sizes are "match", "wrap" or a dimension such as "24dp"; colours are
 * "#RRGGBB".
 */
public class JsonStyleBean {
    public String type;
    public String id;
    public String width;
    public String height;
    public String orientation;
    public String gravity;
    public String padding;
    public String background;
    public String pressedBackground;
    public String text;
    public String textColor;
    public String textSize;
    public List<JsonStyleBean> children;
}
