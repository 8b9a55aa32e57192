/*
 * Checks the strings FormatUtils makes for file sizes, transfer speeds and relative times. The
 * time test sets the default time zone so that the present falls at local noon, which makes the
 * day boundaries predictable. An @After restores the zone saved when the test instance was
 * created.
 */
package cn.norvavio.qing.ui.reusable;

import static org.junit.Assert.assertEquals;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.QingApp;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sizes, speeds and times that lists show. */
@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    /**
     * Saved when the instance is constructed, before any test changes the default.
     */
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(original);
    }

    @Test
    public void sizesAndSpeedsTakeTheLargestUnitTheyExceed() {
        // Exactly 1024 bytes stays in B, and a unit is only chosen once the value is above 1024 of
        // the unit below: 1536 becomes 1.50 KB, and 1048576 stays 1024.00 KB.
        assertEquals("1024.00 B", FormatUtils.formatFileSize(1024));
        assertEquals("1.50 KB", FormatUtils.formatFileSize(1536));
        assertEquals("1024.00 KB", FormatUtils.formatFileSize(1048576));
        assertEquals("5.00 MB", FormatUtils.formatFileSize(5 * 1048576));
        // Speeds drop the decimals below MB: 512 shows as Byte/s, and 1536, which is 1.5 KB, shows
        // as "2 KB/s". 1572864 is 1.5 MB and keeps two decimals.
        assertEquals("512 Byte/s", FormatUtils.formatSpeed(512));
        assertEquals("2 KB/s", FormatUtils.formatSpeed(1536));
        assertEquals("1.50 MB/s", FormatUtils.formatSpeed(1572864));
    }

    @Test
    public void timesReadJustNowMinutesTodayYesterdayOrTheDate() {
        // Each case below is the same whenever the test runs: the time zone's offset puts the
        // present in the minute 12:00 of the local day.
        long now = System.currentTimeMillis();
        // Milliseconds since UTC midnight, found from the count since the epoch.
        long sinceUtcMidnight = now % 86400000L;
        // The offset that moves the present to 43200000 ms, local noon. At 09:30 UTC it is 12:00
        // minus 09:30, which is 2.5 hours; after 12:00 UTC it is negative.
        long offset = 43200000L - sinceUtcMidnight;
        // SimpleTimeZone takes its raw offset as an int of milliseconds, and the cast is in range
        // because the offset's size is at most half a day.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset - offset % 60000L), "NOON"));
        String today = QingApp.getInstance().getString(R.string.today);
        String yesterday = QingApp.getInstance().getString(R.string.yesterday);
        long hour = 3600000L;

        // 20 seconds ago still reads as just now.
        assertEquals(QingApp.getInstance().getString(R.string.justnow),
                FormatUtils.formatRelativeTime(now - 20000));
        // 5 minutes and 1 second ago reads as 5 minutes, so partial minutes are dropped.
        assertEquals("5" + QingApp.getInstance().getString(R.string.minago),
                FormatUtils.formatRelativeTime(now - 5 * 60000 - 1000));
        // Two hours before noon is 10:00 on the same day.
        assertEquals(today + "10:00", FormatUtils.formatRelativeTime(now - 2 * hour));
        // Within a day but before midnight, and more than a day ago but after yesterday's midnight.
        assertEquals(yesterday + "16:00", FormatUtils.formatRelativeTime(now - 20 * hour));
        // Thirty hours before noon is 06:00 of the day before.
        assertEquals(yesterday + "06:00", FormatUtils.formatRelativeTime(now - 30 * hour));

        Calendar twoDaysAgo = new GregorianCalendar();
        twoDaysAgo.setTimeInMillis(now - 40 * hour);
        // Forty hours before noon is 20:00 two days back, shown as month and day. Calendar counts
        // months from 0, hence the +1.
        assertEquals(String.format("%02d-%02d 20:00", twoDaysAgo.get(Calendar.MONTH) + 1,
                twoDaysAgo.get(Calendar.DAY_OF_MONTH)), FormatUtils.formatRelativeTime(now - 40 * hour));
        Calendar past = new GregorianCalendar(2013, Calendar.MAY, 4, 8, 9);
        // Older times carry the full date with year. formatEpochSeconds takes seconds, hence the
        // division by 1000, and gives the same string.
        assertEquals("2013-05-04 08:09", FormatUtils.formatRelativeTime(past.getTimeInMillis()));
        assertEquals("2013-05-04 08:09", FormatUtils.formatEpochSeconds(past.getTimeInMillis() / 1000));
    }
}
