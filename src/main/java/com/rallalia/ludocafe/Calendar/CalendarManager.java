/*
 * Opens the device calendar's add-event screen, prefilled from a JSON string holding start and end
 * times, title, description, location and flags. Each request first checks that some app can
 * handle a calendar insert. If WRITE_CALENDAR is already granted it goes straight on; otherwise
 * the JSON and activity are parked in static fields and the permission is requested. The host
 * activity must pass its permission result to onRequestPermissionsResult so the parked request is
 * finished or dropped. Times are read with one fixed pattern in the device's default zone, and a
 * failed launch falls back to a calendar view, then to the store.
 */
package com.rallalia.ludocafe.Calendar;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarManager {
    private static final String TAG = "CalendarManager";
    /**
     * The same pattern is used to parse incoming times and to format getCurrentFormattedTime, so
     * the output of one is valid input to the other; date and time are joined by an underscore,
     * not a space.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd_HH:mm:ss";
    /**
     * The host activity must forward results carrying this code; it is the same number as
     * WRITE_CALENDAR_CODE in PermissionRequestCodeType.
     */
    private static final int PERMISSION_REQUEST_CODE = 8888;

    // 存储待处理的权限请求参数
    private static String pendingJsonParams;
    /**
     * These fields hold at most one parked request: a second call that needs the permission before
     * the result arrives replaces both values.
     */
    private static Activity pendingActivity;

    /**
     * 打开日历添加事件界面
     * @param activity 调用者Activity
     * @param jsonParams 日历参数（JSON字符串）
     */
    public static void openCalendarEventForm(Activity activity, String jsonParams) {
        // This check runs before the permission check, so no permission prompt appears when
        // nothing could show the form.
        if (!isCalendarAppAvailable(activity)) {
            Toast.makeText(activity, "No calendar app found", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查并请求日历写入权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED) {
            // 已有权限，直接调用内部方法
            openCalendarInternal(activity, jsonParams);
        } else {
            // 保存当前请求的参数和activity到静态变量
            pendingJsonParams = jsonParams;
            // The activity is kept because the result callback receives no context, yet it must
            // launch the form and show toasts.
            pendingActivity = activity;
            // 请求权限
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_CALENDAR},
                    PERMISSION_REQUEST_CODE
            );
        }
    }

    /**
     * 处理权限请求结果
     * @param requestCode 权限请求码
     * @param permissions 请求的权限数组
     * @param grantResults 授权结果
     */
    public static void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read because a single permission is requested. A result
        // with any other request code also takes the else branch, so it is logged and toasted as a
        // denial.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 权限授予成功，调用内部方法
            if (pendingActivity != null && pendingJsonParams != null) {
                // A grant that arrives with nothing parked does nothing.
                openCalendarInternal(pendingActivity, pendingJsonParams);
            }
        } else {
            Log.w(TAG, "日历权限被拒绝");
            // 提示错误
            if (pendingActivity != null) {
                Toast.makeText(
                        pendingActivity,
                        "Calendar permission is required",
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
        // 清理临时存储
        pendingJsonParams = null;
        // Both fields are cleared on every path, so a stored activity is not held or reused by a
        // later result.
        pendingActivity = null;
    }

    /**
     * 内部方法：已有权限后打开日历
     */
    private static void openCalendarInternal(Context context, String jsonParams) {
        try {
            // A malformed JSON string, a missing startTime or endTime key, or an allDay value that
            // is not a boolean throws JSONException, which is caught below with a format-error
            // toast.
            JSONObject jsonObject = new JSONObject(jsonParams);

            // 解析时间参数
            long startTime = parseLocalTimeString(jsonObject.getString("startTime"));
            long endTime = parseLocalTimeString(jsonObject.getString("endTime"));

            // 时间合法性校验
            if (startTime == -1L || endTime == -1L) {
                // -1 is the failure value from parseLocalTimeString, so either bad time stops here
                // before any intent is built.
                Toast.makeText(context, "Time format error, need: " + TIME_FORMAT,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Equal times are rejected too: a start of 18:00:00 and an end of 18:00:00 on the same
            // day give startTime == endTime.
            if (startTime >= endTime) {
                Toast.makeText(context, "End time must be later than start time",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // 构建Calendar Intent
            Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE,
                            jsonObject.optString("title", "New Events"))
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
                    .putExtra(CalendarContract.Events.DESCRIPTION,
                            jsonObject.optString("description", ""))
                    .putExtra(CalendarContract.Events.EVENT_LOCATION,
                            jsonObject.optString("location", ""));

            // 扩展属性处理
            if (jsonObject.has("reminderMinutes") &&
                    jsonObject.optInt("reminderMinutes", 0) > 0) {
                // Only the alarm flag is set. A zero, negative or non-numeric reminderMinutes
                // leaves it unset, because optInt then yields 0 or less.
                calendarIntent.putExtra(CalendarContract.Events.HAS_ALARM, true);
            }
            if (jsonObject.has("allDay")) {
                // getBoolean accepts JSON booleans and the strings true or false in any case; any
                // other value throws JSONException.
                calendarIntent.putExtra(
                        CalendarContract.Events.ALL_DAY,
                        jsonObject.getBoolean("allDay")
                );
            }

            // 启动日历界面
            try {
                // ActivityNotFoundException is caught here before the generic handler below, so
                // only this failure reaches the fallback chain.
                context.startActivity(calendarIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "未找到日历应用，尝试备选方案");
                openCalendarFallback(context, calendarIntent);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON解析错误: " + e.getMessage());
            Toast.makeText(context, "Event parameter format error",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any other exception from parsing or launching ends in a generic toast instead of
            // reaching the caller.
            Log.e(TAG, "打开日历错误: " + e.getMessage());
            Toast.makeText(context, "Can't open calendar app",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 日历打开失败的备选方案
     */
    private static void openCalendarFallback(Context context, Intent intent) {
        try {
            Intent fallbackIntent = new Intent(
                    Intent.ACTION_VIEW,
                    CalendarContract.Events.CONTENT_URI
            );
            // resolveActivity returns null when no activity handles the view intent, so the store
            // steps run only in that case.
            if (fallbackIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(fallbackIntent);
            } else {
                Toast.makeText(context,
                        "Calendar app not found, please install Google Calendar or another calendar app",
                        Toast.LENGTH_LONG).show();

                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=com.google.android.calendar"));
                    context.startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    // This runs when no app handles market links; if the browser launch also
                    // fails, the outer catch shows the final toast.
                    Intent webIntent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.calendar"));
                    context.startActivity(webIntent);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "备选方案也失败: " + e.getMessage());
            Toast.makeText(context,
                    "Unable to open calendar, please check if calendar app is installed",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 时间解析方法，失败返回-1
     */
    private static long parseLocalTimeString(String timeStr) {
        try {
            // A new formatter is made on each call rather than sharing one SimpleDateFormat, which
            // is not thread-safe. It parses in the device's default time zone, so the same string
            // gives different epoch milliseconds in different zones.
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
            Date date = sdf.parse(timeStr);
            return date.getTime();
        } catch (ParseException e) {
            Log.e(TAG, "时间解析错误: " + timeStr);
            // openCalendarInternal checks for this failure value.
            return -1L;
        }
    }

    /**
     * 获取当前设备时区的当前时间（格式化字符串）
     */
    public static String getCurrentFormattedTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
        // This uses the same pattern and default zone as parseLocalTimeString, so the result
        // parses back to the current time, truncated to the second.
        return sdf.format(System.currentTimeMillis());
    }

    /**
     * 检查设备是否有可用的日历应用
     */
    private static boolean isCalendarAppAvailable(Context context) {
        Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI);
        // Flags 0 list every matching activity, not just default ones; a null or empty list means
        // no app can take the insert.
        List<ResolveInfo> activities = context.getPackageManager()
                .queryIntentActivities(calendarIntent, 0);
        return activities != null && !activities.isEmpty();
    }
}
