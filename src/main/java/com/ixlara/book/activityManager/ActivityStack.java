package com.ixlara.book.activityManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlara.book.utils.PluginUtilImpl;

import java.util.ArrayList;

/**
 * The app's own record of its live activities, oldest first. BaseActivity and BaseFragmentActivity
 * push themselves in onCreate and pop themselves in onDestroy. New screens are started from the
 * top activity that is not finishing, or from the application context in a new task when there is
 * none.
 */
public class ActivityStack {
    private static ActivityStack instance;

    private final ArrayList<Activity> iActivities = new ArrayList<Activity>();

    public static ActivityStack getActivityStack() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity aActivity) {
        iActivities.remove(aActivity);
        iActivities.add(aActivity);
    }

    public void popActivity(Activity aActivity) {
        iActivities.remove(aActivity);
    }

    /** The topmost activity that is not finishing, or null. */
    private Activity currentActivity() {
        for (int i = iActivities.size() - 1; i >= 0; i--) {
            Activity act = iActivities.get(i);
            if (!act.isFinishing()) {
                return act;
            }
        }
        return null;
    }

    /** The latest instance of exactly this class still on the stack (finishing or not), or null. */
    public Activity FindActivity(Class<?> aClass) {
        for (int i = iActivities.size() - 1; i >= 0; i--) {
            Activity act = iActivities.get(i);
            if (act.getClass() == aClass) {
                return act;
            }
        }
        return null;
    }

    public void SwitchActivity(Class<?> aClass) {
        SwitchActivity(aClass, null);
    }

    public void SwitchActivity(Class<?> aClass, Bundle aExtras) {
        Intent intent = new Intent(StartContext(), aClass);
        if (aExtras != null) {
            intent.putExtras(aExtras);
        }
        StartIntent(intent);
    }

    /**
     * aNewInstance true starts the intent as it is, even when its class is already open. With false
     * an open instance of that class is brought to the front instead.
     */
    public void SwitchActivity(Intent aIntent, boolean aNewInstance) {
        if (!aNewInstance && aIntent.getComponent() != null) {
            String name = aIntent.getComponent().getClassName();
            for (Activity act : iActivities) {
                if (act.getClass().getName().equals(name) && !act.isFinishing()) {
                    aIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                }
            }
        }
        StartIntent(aIntent);
    }

    /**
     * Finishes and removes every activity above the topmost instance of aClass. That instance stays;
     * the caller finishes it itself. Nothing happens when aClass is not on the stack.
     */
    public void PopAndDestroyToClassUp(Class<?> aClass) {
        Activity target = FindActivity(aClass);
        if (target == null) {
            return;
        }
        int idx = iActivities.indexOf(target);
        while (iActivities.size() > idx + 1) {
            Activity act = iActivities.remove(iActivities.size() - 1);
            if (!act.isFinishing()) {
                act.finish();
            }
        }
    }

    private Context StartContext() {
        Activity act = currentActivity();
        return act != null ? act : PluginUtilImpl.getInstance().getApplicationContext();
    }

    private void StartIntent(Intent aIntent) {
        Activity act = currentActivity();
        if (act != null) {
            act.startActivity(aIntent);
        } else {
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PluginUtilImpl.getInstance().getApplicationContext().startActivity(aIntent);
        }
    }
}
