// Stand-in for Mintegral's MtgWallHandler (app wall): there is no wall to open, so startWall only logs.
package com.mintegral.msdk.out;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MtgWallHandler {
    private final Map<String, Object> properties;

    public MtgWallHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    /** A mutable property map naming the unit; callers add their own keys. */
    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> map = new HashMap<>();
        map.put("unit_id", unitId);
        return map;
    }

    public void startWall() {
        Log.i("MtgWallHandler", "stand-in: no app wall " + properties);
    }
}
