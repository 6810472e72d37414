/*
 * An AlertDialog that wraps a CityPicker. The picker's callback copies the latest combined name
 * and ids into dialog fields. The positive button passes these fields to
 * OnCityDateTimeSetListener. The negative button has no listener and only closes the dialog.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;

/**
 * A AlertDialog with a city picker and buttons to set/cancel the city.
 */
public class CityPickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {
	private CityPicker mDateTimePicker;

	private OnCityDateTimeSetListener mOnDateTimeSetListener;
	
	private String cityname;
	private String sfid;
	private String csid;

	public CityPickerDialog(Context context, String data) {
		super(context);
		
		mDateTimePicker = new CityPicker(context, data);
		setView(mDateTimePicker);
		// CityPicker calls this listener as soon as it is set, so the fields already hold the
		// middle selection if the user confirms without scrolling.
		mDateTimePicker.setOnDateTimeChangedListener(new CityPicker.OnDateTimeChangedListener() {
			public void onDateTimeChanged(CityPicker view, int hourOfDay,
					int Minute,String cityname1,String sfid1,String csid1) {
				cityname = cityname1;
				sfid = sfid1;
				csid = csid1;
			}
		});
		setButton("设置", this);
		setButton2("取消", (OnClickListener) null);
	}

	private void updateTitle(long date) {
		// Formats a millisecond time as the title, showing year, date, time and weekday.
		int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY;
		setTitle(DateUtils.formatDateTime(this.getContext(), date, flags));
	}

	public void setOnDateTimeSetListener(OnCityDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	/**
	 * Registered only on the positive button.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (mOnDateTimeSetListener != null) {
			mOnDateTimeSetListener.OnDateTimeSet(this,cityname,sfid,csid);
		}
	}

	public interface OnCityDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, String cityname,String sfid,String csid);
	}
}
