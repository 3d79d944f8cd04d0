/*
 * Collects the lines logged under "UnityPlayer" into a new list on each call; last returns the
 * newest one, or null if nothing was logged.
 */
package com.drarizo.tank;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines the Unity stand-in logged for each UnitySendMessage, in order.
 */
public final class UnityMessages {
    public static List<String> sent() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            lines.add(item.msg);
        }
        return lines;
    }

    public static String last() {
        List<String> lines = sent();
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }
}
