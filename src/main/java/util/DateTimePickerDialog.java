/*
 * mDate is the one shared state: the constructor seeds it from the start time, the picker's change
 * callback overwrites it, and the Set button reads it.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

/**
 * 选日期和时间的对话框：内容是 util.DatePicker（日、年、月、时、分），
 * 点“设置”把所选时刻（毫秒，秒数为 0）交给 OnDateTimeSetListener，点“取消”只关闭。
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /** 点“设置”时的回调，date 为所选时刻的毫秒值 */
    public interface OnDateTimeSetListener {
        void OnDateTimeSet(AlertDialog dialog, long date);
    }

    private final Calendar mDate = Calendar.getInstance();
    private OnDateTimeSetListener mListener;

    /** date 为初始时刻（毫秒），调用方都传当前时间，与 DatePicker 初始显示一致 */
    public DateTimePickerDialog(Context context, long date) {
        super(context);
        mDate.setTimeInMillis(date);
        // Zeroing seconds and milliseconds makes an untouched dialog report the same kind of value
        // as a picked time; 10:15:42.500 becomes 10:15:00.000.
        mDate.set(Calendar.SECOND, 0);
        mDate.set(Calendar.MILLISECOND, 0);
        DatePicker picker = new DatePicker(context);
        picker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateTimeChanged(DatePicker view, int year, int month, int day,
                                          int hour, int minute) {
                // Calendar months are zero-based, so month is read with January as 0; milliseconds
                // keep the zero set in the constructor, because this set call leaves them alone.
                mDate.set(year, month, day, hour, minute, 0);
            }
        });
        setView(picker);
        setButton(BUTTON_POSITIVE, "设置", this);
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no listener set, Set only closes the dialog and the chosen time is dropped.
        if (mListener != null) {
            mListener.OnDateTimeSet(this, mDate.getTimeInMillis());
        }
    }
}
