/*
 * An AlertDialog that hosts a DatePicker. Each picker change is copied into mDate, with seconds
 * zeroed, and into time as a zero-padded "HH:mm" string. The positive button passes mDate's
 * milliseconds and time to OnDateSetListener.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * A AlertDialog with a date picker and buttons to set/cancel the date.
 */
public class DatePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {
	private DatePicker mDateTimePicker;

	private Calendar mDate = Calendar.getInstance();
	private OnDateSetListener mOnDateTimeSetListener;
	
	private String time;

	public DatePickerDialog(Context context, long date) {
		super(context);
		
		mDateTimePicker = new DatePicker(context);
		setView(mDateTimePicker);
		mDateTimePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
			public void onDateTimeChanged(DatePicker view, int year,
					int month, int day, int hour, int minute) {
				// Only the listed fields are set, so mDate's milliseconds stay as they were.
				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, month);
				mDate.set(Calendar.DAY_OF_MONTH, day);
				mDate.set(Calendar.HOUR_OF_DAY, hour);
				mDate.set(Calendar.MINUTE, minute);
				mDate.set(Calendar.SECOND, 0);
				time = getDateFormat(hour)+":"+getDateFormat(minute);
			}
		});
		int hour = mDate.get(Calendar.HOUR_OF_DAY);
		int minute = mDate.get(Calendar.MINUTE);
		time = getDateFormat(hour)+":"+getDateFormat(minute);
		setButton("设置", this);
		setButton2("取消", (OnClickListener) null);
		mDate.setTimeInMillis(date);
	}
	
	/**
	 * Pads single digits with a leading zero, so 7 becomes "07" and 12 stays "12".
	 */
	public String getDateFormat(int time){
		String times = time+"";
		if(time < 10){
			times = 0+times;
		}
		return times;
	}

	@SuppressWarnings("unused")
	private void updateTitle(long date) {
		int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY;
		setTitle(DateUtils.formatDateTime(this.getContext(), date, flags));
	}

	public void setOnDateTimeSetListener(OnDateSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	/**
	 * Registered only on the positive button.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (mOnDateTimeSetListener != null) {
			mOnDateTimeSetListener.OnDateTimeSet(this, mDate.getTimeInMillis(),time);
		}
	}

	public interface OnDateSetListener {
		/**
		 * date is in milliseconds, and time is "HH:mm".
		 */
		void OnDateTimeSet(AlertDialog dialog, long date,String time);
	}
}
