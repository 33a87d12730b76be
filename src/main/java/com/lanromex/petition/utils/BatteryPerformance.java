package com.lanromex.petition.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanromex.petition.GlobalData;

/**
 * The battery state at the time of creation, read from the sticky ACTION_BATTERY_CHANGED
 * broadcast; without it the level last seen by BatteryInformationReceiver is used.
 */
public class BatteryPerformance {
    private int batteryLevel;
    private boolean charging;

    public BatteryPerformance(Context context) {
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Scaled to percent: level 150 of scale 200 gives 75. A missing level (-1) or a
            // non-positive scale falls back to GlobalData.BATTERYLEVEL.
            batteryLevel = level >= 0 && scale > 0 ? level * 100 / scale : GlobalData.BATTERYLEVEL;
            // Any nonzero plug type counts as charging; without the broadcast, charging stays
            // false.
            charging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        } else {
            batteryLevel = GlobalData.BATTERYLEVEL;
        }
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public boolean isCharging() {
        return charging;
    }
}
