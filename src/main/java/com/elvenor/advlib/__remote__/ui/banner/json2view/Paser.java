/*
 * Turns a JsonStyleBean tree into Android views, depth first. Each LinearLayout builds its
 * children before it sizes, pads and colours itself. Every view with an id goes into one map that
 * getViewById reads. The map lasts as long as the Paser, so views from several calls share it.
 * Dimensions go through ValueUtils, so they need a dp, sp or px suffix, or no suffix.
 */
package com.elvenor.advlib.__remote__.ui.banner.json2view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.ui.banner.json2view.view.utils.ValueUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a view tree (LinearLayout, TextView, ImageView) from a JSON layout and records each view
 * by its id.
 */
public class Paser {
    private final Context context;
    /**
     * A later view with the same id replaces the earlier one.
     */
    private final Map<String, View> views = new HashMap<>();

    public Paser(Context context) {
        this.context = context;
    }

    public View json2vieWithRecode(JsonStyleBean bean) {
        View view;
        // Only LinearLayout and TextView are named; any other type, null included, becomes an
        // ImageView.
        if ("LinearLayout".equals(bean.type)) {
            LinearLayout layout = new LinearLayout(context);
            // Anything other than "horizontal", null included, is vertical.
            layout.setOrientation("horizontal".equals(bean.orientation) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            layout.setGravity(gravity(bean.gravity));
            if (bean.children != null) {
                for (JsonStyleBean child : bean.children) {
                    layout.addView(json2vieWithRecode(child));
                }
            }
            view = layout;
        } else if ("TextView".equals(bean.type)) {
            TextView textView = new TextView(context);
            textView.setText(bean.text);
            textView.setGravity(gravity(bean.gravity));
            if (bean.textColor != null) {
                // parseColor throws IllegalArgumentException for a malformed colour.
                textView.setTextColor(Color.parseColor(bean.textColor));
            }
            if (bean.textSize != null) {
                // str2px already returns pixels, so the size is set in PX.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ValueUtils.str2px(context, bean.textSize));
            }
            view = textView;
        } else {
            view = new ImageView(context);
        }

        // These are plain ViewGroup params, which LinearLayout converts when the view is added; an
        // absent size wraps its content.
        view.setLayoutParams(new ViewGroup.LayoutParams(size(bean.width), size(bean.height)));
        if (bean.padding != null) {
            // One value for all four sides, truncated to whole pixels: "8dp" at density 1.5 gives
            // 12.
            int padding = (int) ValueUtils.str2px(context, bean.padding);
            view.setPadding(padding, padding, padding, padding);
        }
        if (bean.background != null) {
            StateListDrawable background = new StateListDrawable();
            if (bean.pressedBackground != null) {
                // StateListDrawable uses the first state set that matches, and the empty set
                // matches every state, so the pressed colour must be added first or it would never
                // show.
                background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor(bean.pressedBackground)));
            }
            background.addState(new int[0], new ColorDrawable(Color.parseColor(bean.background)));
            view.setBackground(background);
        }
        if (bean.id != null) {
            views.put(bean.id, view);
        }
        return view;
    }

    public View getViewById(String id) {
        return views.get(id);
    }

    /**
     * null or "wrap" wraps the content, "match" fills the parent, and anything else is a
     * dimension: "48dp" at density 2 is 96 px.
     */
    private int size(String value) {
        if (value == null || "wrap".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return "match".equals(value) ? ViewGroup.LayoutParams.MATCH_PARENT : (int) ValueUtils.str2px(context, value);
    }

    private static int gravity(String value) {
        // Only "right" is honoured; everything else, null included, centres.
        return "right".equals(value) ? Gravity.RIGHT : Gravity.CENTER;
    }
}
