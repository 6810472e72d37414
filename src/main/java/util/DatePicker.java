/*
 * A five-column date and time picker. mDate holds the chosen date. Moving the day, year or month
 * column shifts mDate by the difference between the new and old index, then all three windows are
 * rebuilt and recentred. Hour and minute are kept apart in mHour and mMinute. Every change is
 * reported to OnDateChangedListener, if one is set. The divider colour of all five columns is
 * replaced through reflection.
 */
package util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.melviza.xuntusg.R;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * The day, year and month columns each show a 7-entry window centred on mDate at index 3. Separate
 * pickers hold the hour (0-23) and minute (0-59).
 */
public class DatePicker extends FrameLayout {
	/**
	 * These arrays are refilled in place on each rebuild.
	 */
	private String[] mDateDisplayValues = new String[7];
	private String[] mDateDisplayValuesnian = new String[7];
	private String[] mDateDisplayValuesmonth = new String[7];
	private final NumberPicker mDateSpinner;
	private final NumberPicker mYearSpinner;
	private final NumberPicker mMonthSpinner;
	private NumberPicker mHours;
	private NumberPicker mMinutes;
	/**
	 * Starts at the current time; each column shift is added to it.
	 */
	private Calendar mDate = Calendar.getInstance();

	public DatePicker(Context context) {
		super(context);
		mDate.get(Calendar.MONTH);
		this.inflate(context, R.layout.date, this);

		mDateSpinner = (NumberPicker) findViewById(R.id.np_date);
		((EditText) mDateSpinner.getChildAt(0)).setFocusable(false);
		((EditText) mDateSpinner.getChildAt(0)).setFocusable(false);
		mDateSpinner.setMinValue(0);
		mDateSpinner.setMaxValue(6);
		// The windows are filled before the listeners are attached.
		updateDateControl();

		// The layout's np_hour view holds the year column and np_minute holds the month column.
		mYearSpinner = (NumberPicker) findViewById(R.id.np_hour);
		((EditText) mYearSpinner.getChildAt(0)).setFocusable(false);
		mYearSpinner.setMaxValue(6);
		mYearSpinner.setMinValue(0);
		updateDateControlnian();

		mDateSpinner.setOnValueChangedListener(mOnDateChangedListener);
		mYearSpinner.setOnValueChangedListener(mOnYearChangedListener);

		mMonthSpinner = (NumberPicker) findViewById(R.id.np_minute);
		((EditText) mMonthSpinner.getChildAt(0)).setFocusable(false);
		mMonthSpinner.setMaxValue(6);
		mMonthSpinner.setMinValue(0);
		updateDateControlmonth();
		mMonthSpinner.setOnValueChangedListener(mOnMonthChangedListener);

		// The hour and minute pickers start from mDate's current clock time.
		mHour = mDate.get(Calendar.HOUR_OF_DAY);
		mHours = (NumberPicker) findViewById(R.id.np2);
		((EditText) mHours.getChildAt(0)).setFocusable(false);
		mHours.setMaxValue(23);
		mHours.setMinValue(0);
		mHours.setValue(mHour);
		mHours.setOnValueChangedListener(mOnHourListener);

		mMinute = mDate.get(Calendar.MINUTE);
		mMinutes = (NumberPicker) findViewById(R.id.np3);
		((EditText) mMinutes.getChildAt(0)).setFocusable(false);
		mMinutes.setMaxValue(59);
		mMinutes.setMinValue(0);
		mMinutes.setValue(mMinute);
		mMinutes.setOnValueChangedListener(mOnMinuteListener);
		
		setNumberPickerDividerColor(mHours);
		setNumberPickerDividerColor(mMinutes);
		setNumberPickerDividerColor(mYearSpinner);
		setNumberPickerDividerColor(mDateSpinner);
		setNumberPickerDividerColor(mMonthSpinner);
	}

	private NumberPicker.OnValueChangeListener mOnHourListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Reads the picker's value, which equals newVal.
			mHour = mHours.getValue();
			onDateTimeChanged();
		}
	};

	private NumberPicker.OnValueChangeListener mOnMinuteListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mMinute = mMinutes.getValue();
			onDateTimeChanged();
		}
	};

	/**
	 * 给分割线设置颜色
	 * @param numberPicker
	 */
	private void setNumberPickerDividerColor(NumberPicker numberPicker) {
	    NumberPicker picker = numberPicker;              
	    // Searches NumberPicker's declared fields for mSelectionDivider and replaces it with a
	    // drawable in the gray colour resource. Errors are printed and ignored, and the loop stops
	    // at the first match.
	    Field[] pickerFields = NumberPicker.class.getDeclaredFields();
	    for (Field pf : pickerFields) {
	        if (pf.getName().equals("mSelectionDivider")) {
	            pf.setAccessible(true);
	            try {
	            	pf.set(picker, new ColorDrawable(this.getResources().getColor(R.color.xian_color_dan_gray)));
		        }
	            catch (IllegalArgumentException e){
	                e.printStackTrace();
	            } catch (Resources.NotFoundException e) {
	                e.printStackTrace();
	            } catch (IllegalAccessException e) {
	                e.printStackTrace();
	            }
	            break;
	        }
	    }
	}

	private void updateDateControl() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mDate.getTimeInMillis());
		// Steps back 4 days and then forward 1 day before each label, so the labels cover days -3
		// to +3 and index 3 is mDate; day 15 gives 12 to 18.
		c.add(Calendar.DAY_OF_YEAR, -4);
		mDateSpinner.setDisplayedValues(null);
		for (int i = 0; i < 7; ++i) {
			// Calendar rolls over month ends, so the labels can read 30, 31, 01.
			c.add(Calendar.DAY_OF_YEAR, 1);
			mDateDisplayValues[i] = (String) DateFormat.format("dd", c);
		}
		mDateSpinner.setDisplayedValues(mDateDisplayValues);
		mDateSpinner.setValue(3);
	}

	private void updateDateControlnian() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mDate.getTimeInMillis());
		// For year Y the labels run from Y-3 to Y+3.
		c.add(Calendar.YEAR, -4);
		mYearSpinner.setDisplayedValues(null);
		for (int i = 0; i < 7; ++i) {
			c.add(Calendar.YEAR, 1);
			mDateDisplayValuesnian[i] = (String) DateFormat.format("yyyy", c);
		}
		mYearSpinner.setDisplayedValues(mDateDisplayValuesnian);
		mYearSpinner.setValue(3);
		mYearSpinner.invalidate();
		mDateSpinner.invalidate();
	}

	private void updateDateControlmonth() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mDate.getTimeInMillis());
		// For month 02 the labels read 11, 12, 01, 02, 03, 04, 05.
		c.add(Calendar.MONTH, -4);
		mMonthSpinner.setDisplayedValues(null);
		for (int i = 0; i < 7; ++i) {
			c.add(Calendar.MONTH, 1);
			mDateDisplayValuesmonth[i] = (String) DateFormat.format("MM", c);
		}
		mMonthSpinner.setDisplayedValues(mDateDisplayValuesmonth);
		mMonthSpinner.setValue(3);
		mMonthSpinner.invalidate();
		mMonthSpinner.invalidate();
	}

	private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Moving from index 3 to 5 adds 2 days. Because every rebuild recentres on index 3,
			// the next move is measured from 3 again.
			mDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
			// All three windows are rebuilt, because a day change can cross into another month or
			// year.
			updateDateControl();
			updateDateControlnian();
			updateDateControlmonth();
			onDateTimeChanged();
		}
	};

	private NumberPicker.OnValueChangeListener mOnYearChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Calendar.add clamps the day, so 29 February plus one year gives 28 February.
			mDate.add(Calendar.YEAR, newVal - oldVal);
			updateDateControl();
			updateDateControlnian();
			updateDateControlmonth();
			onDateTimeChanged();
		}
	};

	private NumberPicker.OnValueChangeListener mOnMonthChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Adding a month to day 31 gives the last day of a shorter month.
			mDate.add(Calendar.MONTH, newVal - oldVal);
			updateDateControl();
			updateDateControlnian();
			updateDateControlmonth();
			onDateTimeChanged();
		}
	};

	private OnDateChangedListener mOnDateTimeChangedListener;
	private int mHour, mMinute;

	/**
	 * The callback used to indicate the user changed the date.
	 */
	public interface OnDateChangedListener {
		/**
		 * month is the zero-based month from Calendar, so January is 0.
		 */
		void onDateTimeChanged(DatePicker view, int year, int month, int day,
				int currentHour, int currentMinute);
	}

	/**
	 * Unlike CityPicker, this does not report at once; nothing is reported until a column changes.
	 */
	public void setOnDateChangedListener(OnDateChangedListener callBack) {
		mOnDateTimeChangedListener = callBack;
	}

	private void onDateTimeChanged() {
		if (mOnDateTimeChangedListener != null) {
			mOnDateTimeChangedListener.onDateTimeChanged(this,
					mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
					mDate.get(Calendar.DAY_OF_MONTH), mHour, mMinute);
		}
	}
}
