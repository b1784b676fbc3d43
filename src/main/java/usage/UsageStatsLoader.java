package usage;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.belnofen.pedesxsdk.entity.UsageStatsBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads this device's app usage records of the last year, keyed by package name.
 */
public class UsageStatsLoader {

    public static Map<String, UsageStatsBean> load(Context context) {
        Map<String, UsageStatsBean> map = new HashMap<>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Without the usage permission the list is empty (or null on some devices).
        List<UsageStats> stats = manager == null ? null
                : manager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, now - 365L * 24 * 60 * 60 * 1000, now);
        if (stats != null) {
            for (UsageStats s : stats) {
                map.put(s.getPackageName(), new UsageStatsBean(s.getPackageName(), s.getTotalTimeInForeground()));
            }
        }
        return map;
    }
}
