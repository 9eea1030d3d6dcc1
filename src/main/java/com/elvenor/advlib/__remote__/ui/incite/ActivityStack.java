package com.elvenor.advlib.__remote__.ui.incite;

import android.app.Activity;
import android.os.Bundle;

import com.elvenor.advlib.__remote__.ui.front.LifecycleCallbacks;

import java.util.LinkedList;

/**
 * The host's live activities, newest last, and whether any of them is started; kept up to date by
 * the lifecycle callbacks that the library's start registers.
 */
public class ActivityStack extends LifecycleCallbacks {
    private static final ActivityStack instance = new ActivityStack();
    private final LinkedList<Activity> activities = new LinkedList<>();
    private int startedCount = 0;

    public static ActivityStack getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return activities.peekLast();
    }

    public boolean isInBackGround() {
        return startedCount <= 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
