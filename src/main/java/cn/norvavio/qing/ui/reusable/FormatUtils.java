/*
 * Formats times, speeds and file sizes into display strings. formatRelativeTime buckets a
 * timestamp's age against the current clock: under a minute, whole minutes, today or yesterday
 * split at local midnight, then absolute dates via formatDate. Size and speed use 1024-based units
 * with strict thresholds and Locale.US formatting.
 */
package cn.norvavio.qing.ui.reusable;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FormatUtils {

    /**
     * Epoch seconds are scaled to milliseconds, so 1500 becomes 1500000 ms.
     */
    public static String formatEpochSeconds(long seconds) {
        return formatRelativeTime(seconds * 1000);
    }

    public static String formatRelativeTime(long timeInMs) {

        long nowInMs = System.currentTimeMillis();

        Date time = new Date(timeInMs);
        StringBuffer buffer = new StringBuffer();
        // use 1 minute, 1 hour, 24h and 48h as intervals
        long diffInS = (nowInMs - timeInMs) / 1000;
        // A negative age means a future timestamp, shown as an absolute date. Ages truncate to
        // whole seconds, so an age of 150 s prints 150 / 60 = 2 in the minute branch.
        if (diffInS < 0) {
            buffer.append(formatDate(time));
        } else if (diffInS < 60) {
            buffer.append(QingApp.getInstance().getString(R.string.justnow));
        } else if (diffInS < 3600) {
            buffer.append(diffInS / 60
                    + QingApp.getInstance().getString(R.string.minago));
        } else if (diffInS < 86400) {
            // Start of today: hour, minute, second and millisecond are cleared, and the split is made against
            // this midnight.
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date today = (Date) calendar.getTime().clone();
            // Example: now 10:00, time 20:00 the previous evening, age 14 h; the time is before
            // today's midnight, so the yesterday label is used.
            if (today.getTime() < timeInMs) {
                SimpleDateFormat dateFormate = new SimpleDateFormat("HH:mm",
                        Locale.US);
                buffer.append(QingApp.getInstance()
                        .getString(R.string.today)
                        + dateFormate.format(time));
            } else {
                SimpleDateFormat dateFormate = new SimpleDateFormat("HH:mm",
                        Locale.US);
                buffer.append(QingApp.getInstance().getString(R.string.yesterday)
                        + dateFormate.format(time));
            }
        } else if (diffInS < 86400 * 2) {
            // One to two days old: the boundary moves back one day to yesterday's midnight, and
            // anything before it falls to the month-day format.
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date today = (Date) calendar.getTime().clone();
            today.setTime(today.getTime() - 86400 * 1000);
            if (today.getTime() < timeInMs) {
                SimpleDateFormat dateFormate = new SimpleDateFormat("HH:mm",
                        Locale.US);
                buffer.append(QingApp.getInstance().getString(R.string.yesterday)
                        + dateFormate.format(time));
            } else {
                SimpleDateFormat dateFormate = new SimpleDateFormat(
                        "MM-dd HH:mm", Locale.US);
                buffer.append(dateFormate.format(time));
            }
        } else {
            buffer.append((CharSequence) formatDate(time));

        }
        return buffer.toString();
    }

    /**
     * Compares only the four-digit year of now and of the date; the same year gives MM-dd HH:mm,
     * any other year adds the yyyy- prefix.
     */
    private static String formatDate(Date personDate) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy", Locale.US);
        String personTime = dateFormate.format(personDate);
        if (String.valueOf(year).equals(personTime)) {
            SimpleDateFormat dateFormate1 = new SimpleDateFormat("MM-dd HH:mm",
                    Locale.US);
            return dateFormate1.format(personDate);
        } else {
            SimpleDateFormat dateFormate2 = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm", Locale.US);
            return dateFormate2.format(personDate);
        }
    }

    /**
     * Thresholds are strict, so exactly 1024 prints 1024 Byte/s, and 1536 prints 2 KB/s because
     * %.0f rounds half up.
     */
    public static String formatSpeed(float speed) {
        if (speed > 1048576) { // 1 MB
            return String.format(Locale.US, "%.2f MB/s", speed / 1048576.0f);
        } else if (speed > 1024) {
            return String.format(Locale.US, "%.0f KB/s", speed / 1024.0f);
        } else {
            return String.format(Locale.US, "%.0f Byte/s", speed);
        }
    }

    /**
     * Same thresholds as formatSpeed but always two decimals; 1536 gives 1.50 KB and exactly
     * 1048576 gives 1024.00 KB.
     */
    public static String formatFileSize(long size) {
        if (size > 1048576) { // 1 MB
            return String.format(Locale.US, "%.2f MB", size / 1048576.0);
        } else if (size > 1024) {
            return String.format(Locale.US, "%.2f KB", size / 1024.0);
        } else {
            return String.format(Locale.US, "%.2f B", (double) size);
        }
    }
    
}
