/*
 * Builds the text and colour of the last-refresh label by the age of the refresh time. The cases
 * are under a minute, under an hour, earlier on the same calendar day, or older. A time of zero or
 * less, or one in the future, gives the "none" string.
 */
package cn.norvavio.qing.widget.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.norvavio.qing.R;

public class RefreshTimeFormatter {
	@SuppressLint("SimpleDateFormat")
	public static TimeLabel buildTimeLabel(Context context, long lastRefreshTime) {
		TimeLabel timeLabel = new TimeLabel();
		timeLabel.text = null;
		// This default colour remains only for the "none" and older-date cases; every other case
		// replaces it.
		timeLabel.color = context.getResources().getColor(R.color.toolbar_mode_header);
		
		Date last = new Date(lastRefreshTime);
		Date current = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.ENGLISH);
		// Whole seconds between the two times. For example, 150 s falls into the minutes case and
		// shows 150 / 60 = 2.
		long secondsInBetween = current.getTime() / 1000 - last.getTime() / 1000;
		if (lastRefreshTime > 0 && secondsInBetween >= 0) {
			if (secondsInBetween < 60) {
				timeLabel.text = context.getString(R.string.last_refresh_time_just_now); 
				timeLabel.color = context.getResources().getColor(R.color.item_message_unread);
			} else if (secondsInBetween < 60 * 60) {
				sdf.applyPattern("HH:mm");
				timeLabel.text = String.format(context.getString(R.string.last_refresh_time_minutes_before), secondsInBetween / 60);
				timeLabel.color = context.getResources().getColor(R.color.item_message_unread);
			} else {
				boolean isToday = false;
				Calendar clast = Calendar.getInstance();
				clast.setTime(last);
				Calendar ccurrent = Calendar.getInstance();
				ccurrent.setTime(current);
				// Compares the calendar day in the default time zone. A refresh over an hour ago
				// that happened before midnight therefore falls into the date case.
				if(clast.get(Calendar.YEAR) == ccurrent.get(Calendar.YEAR)
					&& clast.get(Calendar.MONTH) == ccurrent.get(Calendar.MONTH)
					&& clast.get(Calendar.DATE) == ccurrent.get(Calendar.DATE)) {
					isToday = true;
				}
				
				if(isToday) {
					sdf.applyPattern("HH:mm");
					timeLabel.text = String.format(context.getString(R.string.last_refresh_time_today), sdf.format(last));
					timeLabel.color = context.getResources().getColor(R.color.item_message_unread);
				} else {
					// Month and day without leading zeros, then 24-hour time. The label keeps the
					// default colour.
					sdf.applyPattern("M-d HH:mm");
					timeLabel.text = sdf.format(last);
				}
			}
		} else {
			timeLabel.text = context.getString(R.string.last_refresh_time_none);
		}
		
		return timeLabel;
	}
}
