/*
 * Shows a month calendar and, below it, the schedule entries for the selected day. The date is
 * kept in selectDate as year-month-day, starting at today and changed by the calendar's date
 * listener. The first creation, each date change and RefreshList all call GetCalendar, which posts
 * token, userId and date to the "GetCalendar" endpoint. The response is trimmed and parsed with
 * Gson into collection, and the screen then shows either a placeholder text or one row per entry
 * built by LoadCalendarList. Each row is colored by its label and opens Calendar_Info for its id
 * when tapped.
 */
package com.melviza.xuntusg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import constant.cliang;

import data.calendarData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DialogUtils;
import util.HTTPUtils;
import util.NetUtils;
import util.SharedPreferencesUtils;
import util.VolleyListener;

/**工作日历列表*/
public class Fragment_Calendar extends Fragment {

	private View inflate;
	private CalendarView calendar;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Read from the "userdata" preferences in InitView and sent with every request.
	 */
	public String token, userId;

	/**
	 * Replaced by a new list on each parsed response; LoadCalendarList reads it.
	 */
	private ArrayList<calendarData> collection = new ArrayList<>();
	private LinearLayout calendarList;
	/**
	 * Date sent to the server, always zero-padded year-month-day, whether it comes from "%tF" or
	 * from the date listener.
	 */
	private String selectDate;
	/**
	 * Ten label colors: label "1" selects the first entry and label "10" the last.
	 */
	private String[] color = new String[] { "#ffd1c7", "#c4e0fb", "#cfefd1",
			"#ffe2c0", "#e2f2c4", "#cbf0ff", "#beedf1", "#e7d0ff", "#d2d7ed",
			"#feecc0" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates, initializes and fetches today's entries; later calls
		// return the cached view without a new request.
		if (inflate == null) {
			inflate = inflater
					.inflate(R.layout.fragment_calendar, container, false);
			this.inflater = inflater;
			context = getActivity();
			InitView();
			GetCalendar();
		}
		return inflate;
	}

	/*
	 * 日期转long类型
	 * @param date 输入时间
	 * @return 返回时间
	 */
	private long dateToLong(Date date) {
		return date.getTime();
	}

	/* 初始化 */
	private void InitView() {
		// 默认值
		String[] ss = new String[] { "token", "userId", "groupName", "userName",
				"photo" };
		HashMap<String, String> bySp = SharedPreferencesUtils.getBySp(context,
				"userdata", ss);
		token = bySp.get("token");
		userId = bySp.get("userId");
		calendar = (CalendarView) inflate.findViewById(R.id.calendarView);
		// "%tF" formats year-month-day with zero padding, the same form the listener builds.
		selectDate = String.format("%tF", new Date());// 当前时间
		calendar.setDate(dateToLong(new Date()));// 设置当前时间
		calendarList = (LinearLayout) inflate.findViewById(R.id.calendarList);// 列表日历
		// 选择日历
		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

			@Override
			public void onSelectedDayChange(CalendarView view, int year,
					int monthOfYear, int dayOfMonth) {
				// 存储当前选择时间
				DecimalFormat dateformat = new DecimalFormat("00");
				// monthOfYear is zero-based, hence the +1. DecimalFormat("00") pads, so month
				// index 0 and day 5 become "01" and "05".
				selectDate = String.valueOf(year) + "-"
						+ dateformat.format(monthOfYear + 1) + "-"
						+ dateformat.format(dayOfMonth);
				// Each selection sends a new request with its own progress dialog.
				GetCalendar();
			}
		});
	}

	/** 填充数据并获取 */
	private void FillData() {
		// Posts token and userId to "FillCalendarData". The dialog is dismissed on success and on
		// error, and the response body is not read.
		if (NetUtils.isNetConnected(context)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("userId", userId);
			final Dialog showGzq = DialogUtils.showGzq(context);
			HTTPUtils.postVolley(cliang.all_url + "FillCalendarData", map, new VolleyListener() {
				
				@Override
				public void onResponse(String response) {
					showGzq.dismiss();
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					showGzq.dismiss();
				}
			});
		} else {
			Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 获取指定日历
	 */
	private void GetCalendar() {
		// Without a connection, only a toast is shown and the current list stays as it is.
		if (NetUtils.isNetConnected(context)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("userId", userId);
			map.put("date", selectDate);
			// The dialog is dismissed in both callbacks, so a failed request does not leave it
			// open.
			final Dialog showGzq = DialogUtils.showGzq(context);
			HTTPUtils.postVolley(cliang.all_url + "GetCalendar", map, new VolleyListener() {
				
				@Override
				public void onResponse(String response) {
					showGzq.dismiss();
					// A null or empty response leaves the list unchanged.
					if (response!=null&&!response.equals("")) {
						// Drops the first 8 and the last 3 characters and parses the rest as a
						// list of calendarData. A response shorter than 11 characters makes
						// substring throw.
						String data = response.substring(8, response.length()-3);
						Gson gson = new Gson();
						collection.clear();
						collection = gson.fromJson(data,
								new TypeToken<List<calendarData>>() {
								}.getType());
						
						// On an empty result, the old rows are cleared and replaced by a single
						// centered text saying the day has no schedule.
						if (collection.size() == 0) {
							calendarList.removeAllViews();
							TextView edpy = new TextView(context);
							LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							edpy.setGravity(Gravity.CENTER);

							edpy.setLayoutParams(layoutparams);
							edpy.setText("当天没有行程安排");
							edpy.setBackgroundResource(R.color.xian_color_dan_gray);
							calendarList.addView(edpy);
						} else {
							LoadCalendarList();
						}
					}
			
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					showGzq.dismiss();
				}
			});
			
		} else {
			Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 加载日历列表
	 * 
	 */
	private void LoadCalendarList() {
		// Clears the previous day's rows first, so rows never pile up across selections.
		calendarList.removeAllViews();
		for (int i = 0; i < collection.size(); i++) {
			View v = inflater.inflate(R.layout.calendar_listitem, null);
			// 获得单个数据 调用ListItem
			calendarData data = collection.get(i);
			// Copied into final locals so the click listener below can capture the entry id.
			final String id = data.getId();
			final String subject = data.getSubject();
			final String memo = data.getMemo();
			final String startTime = data.getStartTime();
			final String endTime = data.getEndTime();
			final String label = data.getLabel();

			((TextView) v.findViewById(R.id.lblMemo)).setText(memo);
			((TextView) v.findViewById(R.id.lblSubject)).setText(subject);
			// Start and end both "00:00" mark an all-day entry; any other pair is shown as start
			// "至" end.
			if (startTime.equals("00:00") && endTime.equals("00:00")) {
				((TextView) v.findViewById(R.id.lblTime)).setText("全天安排");
			} else {
				((TextView) v.findViewById(R.id.lblTime)).setText(startTime
						+ "  至  " + endTime);
			}
			// label must parse as an integer from 1 to 10; "3" selects color[2], "#cfefd1", and
			// any value outside that range makes the array index throw.
			v.findViewById(R.id.label).setBackgroundColor(
					Color.parseColor(color[Integer.parseInt(label) - 1]));
			// 事件处理
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, Calendar_Info.class);
					intent.putExtra("id", id);
					// Opens the entry's detail with request code 8, passing only its id.
					startActivityForResult(intent, 8);
				}
			});
			calendarList.addView(v);
		}
	}

	/*
	 * 刷新
	 */
	public void RefreshList() {
		// Reloads the list for the currently selected date, for callers outside this fragment.
		GetCalendar();
	}
}
