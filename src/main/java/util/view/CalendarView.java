/*
 * Draws one month as a six-by-seven grid of day numbers under a row of weekday labels, and turns
 * taps into a selected date that is reported to a listener. calculateDate fills the 42-cell date
 * array with the last days of the previous month, every day of curDate's month, and the first days
 * of the next month. onDraw then finds today's cell, paints circles behind today and the selected
 * cell, and colours each number. Sizes and paints live in Surface, which onLayout builds when the
 * size changes. A touch down maps its coordinates to a cell and a date, and a touch up accepts
 * that date only if it falls in the shown month and is not after today. setCalendarData,
 * clickLeftMonth and clickRightMonth set curDate and timeno, and onDraw parses timeno, so one of
 * them must run before the first draw.
 */
package util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import data.rilixzdata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarView extends View implements View.OnTouchListener {
	private static final String TAG = "anCalendar";
	private Context context;

	private Surface surface;

	/** 当前显示月份中的日期，需要的年月从中取得 */
	private Date curDate;
	/** 指定日期所在的那个月的日期：0-31，需要的年月可以从curDate中取得 */
	private int[] date = new int[42];
	/** 当前显示的第一天的日期 */
	private Date showFirstDate;
	/** 当前显示的最后一天的日期 */
	private Date showLastDate;
	/** 指定日期所在月，日期的开始索引，之前的使用灰色显示 */
	private int curStartIndex;
	/** 指定日期所在月，日期的结束索引 */
	private int curEndIndex;
	/** 上次落点的日期 */
	private Date downDate;
	/** 上次落点的索引 */
	private int downIndex;
	/** 选中的日期 */
	private Date selectedStartDate;
	/** 选中的日期 */
	private Date selectedEndDate;
	/** 今天所在的索引 */
	private int todayIndex = -1;

	/**
	 * Captured once in init and not refreshed, so "today" stays the day the view was created.
	 */
	private Date today;
	/**
	 * Shared scratch calendar; most methods call setTime before using it, but setzk and setsz read
	 * whatever month it last held.
	 */
	private Calendar calendar;

	/** 选中日期的索引 */
	private int selectedIndex = -1;

	/** 多选时是否已选完一段日期 */
	private boolean completed = false;

	/** 是否可以选择多个 */
	private boolean isSelectMore = false;

	/** 是否可以选择 */
	private boolean selectionEnabled = true;

	private int selectionLimit;
	/**
	 * When true, only the row that holds selectedIndex is drawn, placed in the first grid row, and
	 * touch indexes are shifted down by that row.
	 */
	private boolean ifbig;
	private boolean iftoday;
	private String xztime;

	public CalendarView(Context context) {
		super(context);
		init(context);
	}

	public CalendarView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		today = new Date();
		// All three fields start as the same Date instance for today.
		selectedEndDate = selectedStartDate = curDate = today;

		calendar = Calendar.getInstance();
		calendar.setTime(curDate);

		surface = new Surface();
		surface.density = this.getResources().getDisplayMetrics().density;

		// Fully transparent colour, so the parent shows through behind the grid.
		this.setBackgroundColor(surface.touming);
		this.setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//measure的过程就是要告诉每个child View它应该多大，child View在满足这个要求的基础上尽量把真实的参数给设置下来。
		//对于某个child view来说,如果它的layout_width或者layout_height指定了match_parent,那么计算出的结果就是定义的SpecSize
		surface.width = this.getResources().getDisplayMetrics().widthPixels;
		surface.height = this.getResources().getDisplayMetrics().heightPixels * 2 / 5;

		int w = MeasureSpec.makeMeasureSpec(surface.width,
				MeasureSpec.EXACTLY);
		// The grid is laid out in surface.height, so the extra 50 px sit below it; a tap there
		// gives row 7 and an index of 42 or more, which setSelectedDateByCoor rejects.
		int h = MeasureSpec.makeMeasureSpec(surface.height + 50,
				MeasureSpec.EXACTLY);

		this.setMeasuredDimension(w, h);

		super.onMeasure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		Log.d(TAG, "[onLayout] " + "changed:"
				+ (changed ? "new size" : "not change") + " left:" + left
				+ " top:" + top + " right:" + right + " bottom:" + bottom);

		// Surface.init creates every paint, so drawing depends on a layout pass having reported a
		// changed size first.
		if (changed) {
			surface.init();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG, "onDraw");

		// paint week
		float y = surface.monthHeight + surface.weekHeight * 3 / 4;
		surface.cellBgPaint.setColor(surface.textColor);
		for (int i = 0; i < surface.weekText.length; ++i) {
			// text-align:center
			float x = i * surface.cellWidth
					+ (surface.cellWidth - surface.weekPaint
							.measureText(surface.weekText[i])) / 2;
			canvas.drawText(surface.weekText[i], x, y, surface.weekPaint);
		}

		calculateDate();

		todayIndex = -1;
		// Year and month are joined as text (for example 2024 and month index 2 give "20242") to
		// test whether today lies in the shown month; if it does, its cell is curStartIndex + day
		// - 1, so a start of 3 and day 10 give index 12.
		calendar.setTime(curDate);
		String s1 = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);
		calendar.setTime(today);
		String s2 = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);
		if (s1.equals(s2)) {
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			todayIndex = curStartIndex + day - 1;
		}

		// 绘制每日的背景
		drawDownOrSelectedBg(canvas);

		// riqi1 is the current month as a yyyyMM number such as 202403, and riqi2 is the shown
		// month in the same form, taken from timeno.
		SimpleDateFormat dateOne = new SimpleDateFormat("yyyyMM");
		String wname = dateOne.format(new Date());
		//当前月的手机时间
		int riqi1 = Integer.parseInt(wname);
		//页面显示月
		int riqi2 = Integer.parseInt(timeno);
		// 绘制每日的文字
		for (int i = 0; i < 42; ++i) {
			// Each rule below overrides the one before it, so their order decides the final
			// colour.
			int color = surface.bgColor;

			if (isLastMonth(i)) {
				color = surface.borderColor;
			} else if (isNextMonth(i)) {
				color = surface.borderColor;
			}

			if (selectedIndex != -1 && i == selectedIndex
					&& selectionEnabled == true) {
				color = surface.textColor;
			}

			if (todayIndex != -1 && i == todayIndex) {
				color = surface.textColor;
			}

			// When today is in view, every later cell turns grey, including a selected one.
			if (todayIndex != -1 && i > todayIndex) {
				//压成灰色，在如果显示月大于当前月的话外面过外面会覆盖灰色
				color = surface.borderColor;
			}

			// If the shown month is after the current month, the whole grid is greyed.
			if(riqi2>riqi1){
               color = surface.borderColor;
			}

			drawCellText(canvas, i, "" + date[i], color);
		}

		super.onDraw(canvas);
	}

	private void calculateDate() {
		calendar.setTime(curDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; Sunday becomes 8 and then 7, so a month
		// that starts on Sunday begins on the second row, and Monday gives index 1.
		int weekNumber = calendar.get(Calendar.DAY_OF_WEEK);

		Log.d(TAG, "day in week:" + weekNumber);

		if (weekNumber == 1) {
			weekNumber = 7 + 1;
		}
		weekNumber = weekNumber - 1;
		curStartIndex = weekNumber;

		date[weekNumber] = 1;

		// weekNumber is always between 1 and 7 here, so this branch always runs.
		if (weekNumber > 0) {
			// set calendar with last month
			calendar.set(Calendar.DAY_OF_MONTH, 0);

			int day = calendar.get(Calendar.DAY_OF_MONTH);
			for (int i = weekNumber - 1; i >= 0; --i) {
				date[i] = day;
				--day;
			}

			// Moves the calendar onto the first shown date.
			calendar.set(Calendar.DAY_OF_MONTH, date[0]);

		}
		showFirstDate = calendar.getTime();

		// 计算写本月份
		calendar.setTime(curDate);

		// Adding one month and setting day 0 lands on the last day of curDate's month.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 0);

		int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 is already stored, so the loop starts at offset 1 and stores i + 1.
		for (int i = 1; i < lastDay; ++i) {
			date[weekNumber + i] = i + 1;
		}

		// curEndIndex is the first cell of the next month; for example a start of 5 and 31 days
		// give 36, so cells 36 to 41 hold 1 to 6.
		weekNumber += lastDay;
		curEndIndex = weekNumber;

		// 计算下一个月份填充末尾空白
		for (int i = weekNumber; i < 42; ++i) {
			date[i] = i - weekNumber + 1;
		}
		// curEndIndex is at most 7 + 31 = 38, so this always moves the calendar into the next
		// month before the last cell's day is set.
		if (curEndIndex < 42) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		calendar.set(Calendar.DAY_OF_MONTH, date[42 - 1]);
		showLastDate = calendar.getTime();
	}

	/**
	 * 绘制text
	 */
	private void drawCellText(Canvas canvas, int cellIndex, String txt,
			int color) {
		// x and y are the 1-based column and row, used for the horizontal centring and the
		// baseline at three quarters of the cell height.
		int x = getXByIndex(cellIndex);
		int y = getYByIndex(cellIndex);
		if(ifbig){
			// In big mode, only cells in the selected row are drawn, at row offset 0; with
			// selectedIndex 17 that row is 3, and with -1 it is row 1.
			if (selectedIndex / 7+1 == y) {
			surface.datePaint.setColor(color);
				float baseLine = surface.monthHeight + surface.weekHeight + (0) * surface.cellHeight + surface.cellHeight * 3 / 4;
				canvas.drawText(txt, surface.cellWidth * (x - 1)
								+ (surface.cellWidth - surface.datePaint.measureText(txt)) / 2,
						baseLine, surface.datePaint);
			}
		}else {
			surface.datePaint.setColor(color);
			float baseLine = surface.monthHeight + surface.weekHeight + (y - 1) * surface.cellHeight + surface.cellHeight * 3 / 4;
			canvas.drawText(txt, surface.cellWidth * (x - 1)
							+ (surface.cellWidth - surface.datePaint.measureText(txt)) / 2,
							baseLine, surface.datePaint);
		}

	}

	/**
	 * 绘制背景
	 */
	private void drawCellBg(Canvas canvas, int cellIndex, int color, String txt) {
		// Circle centred horizontally in the cell, centred vertically 11/20 of the cell height
		// below its top, with a radius of half the cell height less the border.
		int x = getXByIndex(cellIndex);
		int y = getYByIndex(cellIndex);
		if(ifbig){
			if (selectedIndex / 7+1 == y) {
				float left = surface.cellWidth * (x - 1) + surface.borderWidth;
				float top = surface.monthHeight + surface.weekHeight + (0)
						* surface.cellHeight + surface.borderWidth;
				surface.cellBgPaint.setColor(surface.todayNumberColor);
				canvas.drawCircle(
						left + (surface.cellWidth - surface.borderWidth) / 2,
						top + surface.cellHeight * 11 / 20,
						(surface.cellHeight - surface.borderWidth) / 2,
						surface.cellBgPaint);
			}
		}else {
			float left = surface.cellWidth * (x - 1) + surface.borderWidth;
			float top = surface.monthHeight + surface.weekHeight + (y - 1)
					* surface.cellHeight + surface.borderWidth;
			// Today gets todayNumberColor and any other cell gets cellSelectedColor, whatever
			// colour is passed in.
			if (todayIndex == cellIndex) {
				surface.cellBgPaint.setColor(surface.todayNumberColor);
				canvas.drawCircle(
						left + (surface.cellWidth - surface.borderWidth) / 2,
						top + surface.cellHeight * 11 / 20,
						(surface.cellHeight - surface.borderWidth) / 2,
						surface.cellBgPaint);

			} else {
				surface.cellBgPaint.setColor(surface.cellSelectedColor);
				canvas.drawCircle(
						left + (surface.cellWidth - surface.borderWidth) / 2,
						top + surface.cellHeight * 11 / 20,
						(surface.cellHeight - surface.borderWidth) / 2,
						surface.cellBgPaint);
			}
		}

	}

	/**
	 * 绘制按下和已经选择的背景
	 * 
	 * @param canvas
	 */
	private void drawDownOrSelectedBg(Canvas canvas) {
		// The selected cell is painted first and today second, so today's circle covers it when
		// both are the same cell.
		if (selectedIndex != -1 && selectionEnabled == true) {
			drawCellBg(canvas, selectedIndex, surface.cellSelectedColor, "1");
		}
		if (todayIndex != -1) {
			drawCellBg(canvas, todayIndex, surface.cellSelectedColor, "1");
		}
	}

	private void findSelectedIndex(int indexBegin, int indexEnd, Calendar cal,
									int[] selectedIndex) {
		for (int i = indexBegin; i < indexEnd; i++) {
			cal.set(Calendar.DAY_OF_MONTH, date[i]);

			Date date1 = cal.getTime();
			SimpleDateFormat dat1 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			try {
				Date date2 = dat1.parse("20160419171754765");
				if (date1.compareTo(date2) == 0) {
					selectedIndex[0] = i;
				}
				if (date1.compareTo(date2) == 0) {
					selectedIndex[1] = i;
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * 获取选中的日期
	 * 
	 * @return
	 */
	public Date getSelectedStartDate() {
		return selectedStartDate;
	}

	/**
	 * 获取选中的日期
	 * 
	 * @return
	 */
	public Date getSelectedEndDate() {
		return selectedEndDate;
	}

	private boolean isLastMonth(int i) {
		// Cells before curStartIndex show days of the previous month.
		if (i < curStartIndex) {
			return true;
		}
		return false;
	}

	private boolean isNextMonth(int i) {
		// Cells from curEndIndex on show days of the next month.
		if (i >= curEndIndex) {
			return true;
		}
		return false;
	}

	private int getXByIndex(int index) {
		// 1-based column, for example index 10 gives column 4.
		return index % 7 + 1;
	}

	private int getYByIndex(int index) {
		// 1-based row, for example index 10 gives row 2.
		return index / 7 + 1;
	}

	private int getYByIndexkk(int index) {
		return index / 7 + 1;
	}

	/**
	 * The shown month as yyyyMM text with the month zero-padded, written by getYearAndmonth and
	 * parsed in onDraw.
	 */
	private String timeno;

	/**
	 * 设置显示的日期的年份和月份
	 * 
	 * @return
	 */
	public String getYearAndmonth() {
		calendar.setTime(curDate);
		int mYear = calendar.get(Calendar.YEAR); // 获取Calendar对象中的年
		int mMonth = calendar.get(Calendar.MONTH) + 1;// 获取Calendar对象中的月

		//获取到的时间截取
		if (mMonth < 10) {
			timeno = mYear + "0" + mMonth;
		} else {
			timeno = "" + mYear + mMonth;
		}
		return mYear + "-" + mMonth;
	}

	/**
	 * 按给定月数切换月份
	 * 
	 * @return 2010-2
	 */
	public String clickLeftMonth(int n) {
		// n may be negative; Calendar.add carries the year, so January with n = -1 gives December
		// of the year before, and a day past the new month's end is clamped.
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, n);
		curDate = calendar.getTime();
		return getYearAndmonth();
	}

	private ArrayList<rilixzdata> rili = new ArrayList<rilixzdata>();
	private ArrayList<Integer> rilikx = new ArrayList<Integer>();

	/**
	 * Replaces the list contents and asks for a redraw.
	 */
	public void shuaxin(ArrayList<rilixzdata> calendatData) {
		rili.clear();
		rili.addAll(calendatData);
		invalidate();
	}
	/**
	 * 点击向右的月份
	 * 
	 * @return 2010-4
	 */
	public String clickRightMonth() {
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		curDate = calendar.getTime();
		return getYearAndmonth();
	}


	public void setCalendarData(Date date, ArrayList<rilixzdata> calendarData) {
		// 显示给定日期所在的月
		curDate = date;
		calendar.setTime(date);
		// Called for its side effect of setting timeno to the new month.
		getYearAndmonth();
		rili.clear();
		rili.addAll(calendarData);
		invalidate();
	}

	public void getCalendatData() {
		this.calendar.getTime();
	}

	/**
	 * 获取是否是多选
	 * 
	 * @return 是否多选
	 */
	public boolean isSelectMore() {
		return isSelectMore;
	}

	/**
	 * 设置是否是多选
	 * 
	 * @param isSelectMore
	 */
	public void setSelectMore(boolean isSelectMore) {
		this.isSelectMore = isSelectMore;
	}

	/**
	 * 通过坐标设置按下了哪一天
	 * 
	 * @param x
	 * @param y
	 */
	private void setSelectedDateByCoor(float x, float y) {
		// 落点不在日期格子上时不留上次的日期
		downDate = null;
		// Taps on the weekday header leave downDate null, so the following touch up does nothing.
		if (y > surface.monthHeight + surface.weekHeight) {
			// Column and row are 1-based; with a cellWidth of 100, x = 250 gives column 3.
			int tx = (int) (Math.floor(x / surface.cellWidth) + 1);
			int ty = (int) (Math.floor((y - (surface.monthHeight + surface.weekHeight))
					/ Float.valueOf(surface.cellHeight)) + 1);

			downIndex = (ty - 1) * 7 + tx - 1;
			if(ifbig){
				// In big mode the one visible row stands for the selected row, so that row's
				// offset (selectedIndex / 7 * 7) is added.
				downIndex=(downIndex+(selectedIndex/7)*7);
			}

				Log.e(TAG, "downIndex:" + downIndex);

				// 落点在日期格子之外（例如底部留白）时不取日期
				if (downIndex < 0 || downIndex >= date.length) {
					return;
				}

				calendar.setTime(curDate);
				// Grey cells belong to the next or previous month, so the month is shifted before
				// the day is set.
				if (isLastMonth(downIndex)) {
					calendar.add(Calendar.MONTH, -1);
				} else if (isNextMonth(downIndex)) {
					calendar.add(Calendar.MONTH, 1);
				}

				calendar.set(Calendar.DAY_OF_MONTH, date[downIndex]);
				downDate = calendar.getTime();

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		float x = event.getX(), y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:

			// Only cells of the shown month are accepted.
			if (downDate != null && !isLastMonth(downIndex) && !isNextMonth(downIndex)) {
				// Dates are compared as yyyyMMdd numbers, for example 20240315 <= 20240320, so
				// days after today are ignored.
				SimpleDateFormat simpledate = new SimpleDateFormat("yyyy-MM-dd");
				String date = simpledate.format(new Date());
				String date1 = simpledate.format(downDate);
				String strDate = date.replace("-", "");
				String strDate1 = date1.replace("-", "");
				try {
					int phone = Integer.parseInt(strDate);
					int down = Integer.parseInt(strDate1);
					if(down<=phone){
						if (curStartIndex - 1 < downIndex
                                && downIndex < curEndIndex + 1) {
                            selectedIndex  = downIndex;

                            // In multi-select, a tap with no finished range closes the range from
                            // selectedStartDate (today at first) and notifies; the next tap
                            // restarts the range at the tapped day without notifying.
                            if (isSelectMore) {
                                if (!completed) {
                                    if (downDate.before(selectedStartDate)) {
                                        selectedEndDate = selectedStartDate;
                                        selectedStartDate = downDate;
                                    } else {
                                        selectedEndDate = downDate;
                                    }

                                    completed = true;

                                    // Needs a listener set through setOnItemClickListener before a
                                    // tap is accepted.
                                    onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate, selectedIndex);
                                } else {
                                    selectedEndDate = selectedStartDate = downDate;
                                    completed = false;
                                }
                            } else {
                                selectedEndDate = selectedStartDate = downDate;
                                onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate, selectedIndex);
                            }

                            invalidate();
                        }
					}
				}catch (Exception e){
				}
			}
			break;

		case MotionEvent.ACTION_DOWN:
			// Records the cell and date; selection waits for ACTION_UP.
			setSelectedDateByCoor(x, y);
			x = event.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			float moveX = event.getX() - 0;// 获取手指的移动距离

			if (moveX > 10) {
				moveX = 10;
			} else if (moveX < -10) {
				moveX = -10;
			}

			break;
	}
		// Consuming every event ensures that ACTION_UP is delivered after ACTION_DOWN.
		return true;
	}

	public interface OnItemClickListener {
		/**
		 * 
		 * @param selectedStartDate
		 *            开始时间
		 * @param selectedEndDate
		 *            结束时间
		 * @param downDate
		 *            最后一次按下的时间
		 */
		public abstract void OnItemClick(Date selectedStartDate,
				Date selectedEndDate, Date downDate, int selectedIndex);
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 传入的文字包含当前年月时保留（或设置）选中索引，否则清除选中
	 */
	public void setzk(String dateText, int selectedIndex) {
		// Builds "yyyy-MM" from the calendar's current month, for example "2024-03"; the selection
		// is kept when dateText contains it, and the given index is taken only when nothing is
		// selected yet.
		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH) + 1;
		String yearMonth = mMonth < 10 ? mYear + "-0" + mMonth : mYear + "-" + mMonth;
		if (dateText.contains(yearMonth)) {
			if (selectedIndex != -1 && this.selectedIndex == -1) {
				this.selectedIndex = selectedIndex;
			}
		} else {
			this.selectedIndex = -1;
		}
		invalidate();
	}

	/**
	 * 传入的文字不包含当前年月时清除选中
	 */
	public void setsz(String dateText) {
		iftoday = true;
		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH) + 1;
		String yearMonth = mMonth < 10 ? mYear + "-0" + mMonth : mYear + "-" + mMonth;
		// Same year-month test as setzk, but it only ever clears the selection.
		if (!dateText.contains(yearMonth)) {
			selectedIndex = -1;
		}
		invalidate();
	}

	/**
	 * Holds the dimensions and paints shared by drawing and hit testing; the sizes are valid only
	 * after init has run.
	 */
	private class Surface {
		public float density;

		public int width;
		public int height;

		public float weekHeight;
		public float cellHeight;
		public float cellWidth;
		public float monthHeight;
		public int bgColor = Color.parseColor("#000000");
		private int textColor = Color.parseColor("#ffffff");
		private int btnColor = Color.parseColor("#666666");
		private int borderColor = Color.parseColor("#999999");
		public int todayNumberColor = Color.parseColor("#000000");
		public int cellDownColor = Color.parseColor("#CCFFFF");
		public int cellSelectedColor = Color.parseColor("#666666");
		public int touming = Color.parseColor("#00000000");

		public String[] weekText = { "周日", "周一", "周二", "周三", "周四",
				"周五", "周六" };

		public Paint monthPaint;
		public Paint weekPaint;
		public Paint datePaint;
		public Paint cellBgPaint;
		public Path boxPath;
		public Paint borderPaint;
		public float borderWidth;
		public Paint monthChangeBtnPaint;

		/**
		 * 参数初始化，定义宽度之类的数据
		 */
		public void init() {
			// define sizes
			float rowHeight = height / 7f;
			monthHeight =  0;
			rowHeight += rowHeight * 0.3f;
			this.weekHeight = (float) (rowHeight * 0.7);

			this.cellHeight = (height - monthHeight - weekHeight) / 6.0f;
			this.cellWidth = width / 7f;

			// define border styles
			borderPaint = new Paint();
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);

			// Half a density-independent pixel, but never less than one pixel.
			borderWidth = (float) (0.5 * density);
			if (borderWidth < 1) borderWidth = 1;
			borderPaint.setStrokeWidth(borderWidth);

			// define month styles
			monthPaint = new Paint();
			monthPaint.setColor(textColor);
			monthPaint.setAntiAlias(true);

			// Month and date text are 40% of the cell height; weekday text is 30% of the header
			// height.
			float textSize = cellHeight * 0.4f;
			Log.d(TAG, "text size:" + textSize);

			monthPaint.setTextSize(textSize);
			monthPaint.setTypeface(Typeface.DEFAULT_BOLD);

			// define week styles
			weekPaint = new Paint();
			weekPaint.setColor(borderColor);
			weekPaint.setAntiAlias(true);
			textSize = this.weekHeight * 0.3f;
			weekPaint.setTextSize(textSize);
			weekPaint.setTypeface(Typeface.DEFAULT_BOLD);

			// define date styles
			datePaint = new Paint();
			datePaint.setColor(textColor);
			datePaint.setAntiAlias(true);
			textSize = cellHeight * 0.4f;
			datePaint.setTextSize(textSize);
			datePaint.setTypeface(Typeface.DEFAULT_BOLD);


			// draw boxes
			boxPath = new Path();
			// Horizontal rules at the top, under the header, and between grid rows 1 to 5.
			boxPath.rLineTo(width, 0);
			boxPath.moveTo(0, monthHeight + weekHeight);
			boxPath.rLineTo(width, 0);

			for (int i = 1; i < 6; ++i) {
				boxPath.moveTo(0, monthHeight + weekHeight + i * cellHeight);
				boxPath.rLineTo(width, 0);
			}

			// define month button styles
			monthChangeBtnPaint = new Paint();
			monthChangeBtnPaint.setAntiAlias(true);
			monthChangeBtnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			monthChangeBtnPaint.setColor(btnColor);

			// draw cell styles
			cellBgPaint = new Paint();
			cellBgPaint.setAntiAlias(true);
			cellBgPaint.setStyle(Paint.Style.FILL);
			cellBgPaint.setColor(cellSelectedColor);
		}
	}
}
