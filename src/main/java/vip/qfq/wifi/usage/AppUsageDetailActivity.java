/*
 * Shows one app's foreground usage for a chosen period as a list. launch packs the package name,
 * the Wi-Fi and mobile totals and a sort type into the Intent. onContentReady sets up a
 * RecyclerView with a DetailAdapter and hands loadUsageList to TaskHelper.runAsync, whose result
 * goes to submitList. buildUsageList walks the system usage events for the period given by
 * NetflowUtils.getTimeRange and turns each foreground-to-background stretch of the package into a
 * session row. The finished list always starts with a header, a spacer and a summary, followed by
 * the sessions or, when there are none, a footer.
 */
package vip.qfq.wifi.usage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import lib.wifi.common.adapter.DetailAdapter;
import lib.wifi.common.entity.FooterItem;
import lib.wifi.common.entity.HeaderItem;
import lib.wifi.common.entity.SessionItem;
import lib.wifi.common.entity.SpacerItem;
import lib.wifi.common.entity.SummaryItem;
import app.netutil.LoadTask;
import app.netutil.NetflowUtils;
import app.netutil.TaskHelper;

import vip.qfq.wifi.R;
import vip.qfq.wifi.base.BaseActivity;
import vip.qfq.wifi.constant.AppUsageSortConstant;

public class AppUsageDetailActivity extends BaseActivity {
    /**
     * Created in onContentReady; submitList skips the update while it is still null.
     */
    public DetailAdapter adapter;
    /**
     * Handle returned by TaskHelper.runAsync, kept only so onDestroy can cancel it.
     */
    public LoadTask<ArrayList<MultiItemEntity>> loadTask;

    private void submitList(ArrayList<MultiItemEntity> data) {
        if (adapter != null) {
            adapter.setList(data);
        }
    }

    /**
     * Work step of the load task: reads the package name extra and builds the list for the sort
     * passed in from onContentReady, after mapping it through its sort value back to an
     * AppUsageSortConstant.
     */
    private ArrayList loadUsageList(AppUsageSortConstant defaultEnum) throws Exception {
        // 从Intent中获取要展示的应用包名
        String pkgName = getIntent().getStringExtra("packageName");
        AppUsageSortConstant sortEnum = AppUsageSortConstant.getSortEnum(defaultEnum.sortValue());
        return buildUsageList(pkgName, sortEnum);
    }

    /**
     * The extra keys written here are the ones getTitleText, onContentReady and buildUsageList
     * read back; a missing sortType reads as 0 there.
     */
    public static void launch(Context context, String packageName, long wifiTotal, long mobileTotal, int sortTypeValue) {
        Intent intent = new Intent(context, AppUsageDetailActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("mobile", mobileTotal);
        intent.putExtra("wifi", wifiTotal);
        intent.putExtra("sortType", sortTypeValue);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_usage_detail;
    }

    @Override
    public String getTitleText() {
        // The title is the sort's display name plus a fixed suffix, so it follows the sortType
        // extra.
        AppUsageSortConstant sortEnum = AppUsageSortConstant.getSortEnum(getIntent().getIntExtra("sortType", 0));
        return sortEnum.sortValueName() + "使用详情";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (loadTask != null) {
                // Cancels with true passed and then drops the reference; any exception from
                // cancelling is swallowed so destruction carries on.
                loadTask.cancel(true);
            }
            loadTask = null;
        } catch (Exception e) {
        }
    }

    @Override
    public int getToolbarColor() {
        return getResources().getColor(R.color.main_theme_color);
    }

    @Override
    public void onContentReady() {
        // The sort type is read once here and captured by the load lambda; the empty first
        // callback passed to runAsync does nothing.
        AppUsageSortConstant sortEnum = AppUsageSortConstant.getSortEnum(getIntent().getIntExtra("sortType", 0));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Starts with no data; rows arrive only through submitList once the task delivers its
        // result.
        adapter = new DetailAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        loadTask = TaskHelper.runAsync(() -> {
        }, () -> loadUsageList(sortEnum), usages -> {
            submitList(usages);
        });
    }

    /**
     * 根据包名从Usage事件列表提取 session记录
     */
    public final ArrayList<MultiItemEntity> buildUsageList(String packageName, AppUsageSortConstant sortEnum) {
        // Session rows are added in event order; the header, spacer and summary are pushed to the
        // front only after all events are seen, because qty and duration are known only then.
        ArrayList<MultiItemEntity> sessionList = new ArrayList<>();
        // 包名, 应用名, 应用图标
        long wifiTotal = getIntent().getLongExtra("wifi", 0);
        long mobileTotal = getIntent().getLongExtra("mobile", 0);
        String appName = "";
        PackageManager pm = getPackageManager();
        Drawable icon = null;
        int qty = 0;
        // 要展示的源数据
        long duration = 0;
        long oneScreenStartTime = 0;
        long oneScreenStopTime = 0;
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm != null) {
            // Start and end times of the period picked by sortEnum; queryEvents returns the events
            // between them.
            long[] timeRange = NetflowUtils.getTimeRange(sortEnum);
            UsageEvents usageEvents = usm.queryEvents(timeRange[0], timeRange[1]);
            // One Event object is refilled by every getNextEvent call; after the last event the
            // call returns false and the loop makes one more pass.
            UsageEvents.Event event = new UsageEvents.Event();
            // 事件列表结束时按另一包的事件处理, 否则最后一段使用记录会丢失
            for (boolean more = true; more; ) {
                more = usageEvents.getNextEvent(event);
                String eventName = event.getPackageName();
                int eventType = event.getEventType();
                long eventTime = event.getTimeStamp();

                // Events from the target package only mark the open session; any other package's
                // event, or the final pass, is where a session is closed and recorded.
                if (more && eventName.equals(packageName)) {
                    // Label and icon are looked up once, on the first matching event; with no
                    // matching event they stay empty and null in the header. A missing package
                    // only logs the exception.
                    if (TextUtils.isEmpty(appName)) {
                        appName = NetflowUtils.getAppLabel(pm, packageName);
                    }
                    if (icon == null) {
                        try {
                            icon = pm.getApplicationIcon(packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // 1 到前台; 2 至后台
                    if (eventType == 1) {
                        // Only the first foreground event opens a session; later foreground events
                        // before the close are ignored.
                        if (oneScreenStartTime == 0) {
                            oneScreenStartTime = eventTime;
                        }
                    } else if (eventType == 2) {
                        // Each background event after an opening moves the stop time, so a session
                        // runs to the last background event before another package's event.
                        if (oneScreenStartTime > 0) {
                            oneScreenStopTime = eventTime;
                        }
                    }
                } else {
                    // Without both times nothing is flushed, and a start with no stop carries over
                    // to the next run of this package's events.
                    if (oneScreenStopTime > 0 && oneScreenStartTime > 0) {
                        long useTime = oneScreenStopTime - oneScreenStartTime;
                        // Sessions of 5000 ms or less are dropped but still reset the times.
                        // Example: foreground at 10:00:00 and background at 10:00:08 gives 8000
                        // ms, added to duration, qty becomes 1, and the row shows 10:00:00 to
                        // 10:00:08 in the device's time zone.
                        if (useTime > 5000) {
                            duration += useTime;
                            qty++;
                            String startTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                                    .format(new Date(oneScreenStartTime));
                            String stopTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                                    .format(new Date(oneScreenStopTime));
                            sessionList.add(new SessionItem(2, startTimeFormat, stopTimeFormat,
                                    NetflowUtils.formatDuration(useTime)));
                        }
                        oneScreenStartTime = oneScreenStopTime = 0;
                    }
                }
            }
        }
        // Inserted at index 0 in reverse order so the final order is header, spacer, summary, then
        // sessions.
        sessionList.add(0, new SummaryItem(1, qty, NetflowUtils.formatDuration(duration)));
        sessionList.add(0, new SpacerItem());
        sessionList.add(0, new HeaderItem(0, icon, appName, packageName, wifiTotal, mobileTotal));
        // Exactly three rows means no session passed the filter, so a footer row is appended.
        if (sessionList.size() == 3) {
            sessionList.add(new FooterItem());
        }
        return sessionList;
    }
}
