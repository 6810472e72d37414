/*
 * A two-column province and city picker built from a JSON list of citydata. Entries whose parent
 * id is "0" fill the province column. Entries whose parent id equals the chosen province's id fill
 * the city column. Both columns start on their middle entry. Changing the province rebuilds the
 * city list and resets it to its middle entry. Every change stores the chosen ids and names and
 * reports them as "province-city" to the listener. The selection divider colour is replaced
 * through reflection.
 */
package util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melviza.xuntusg.R;

import data.citydata;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import util.view.QNumberPicker;

public class CityPicker extends FrameLayout {

	/**
	 * Holds every parsed entry; it is scanned in full again on each province change.
	 */
	private  ArrayList<citydata> collection = new ArrayList<citydata>();
	private String[] mProvinceDisplayValues;
	/**
	 * Top-level entries in JSON order; province picker value i indexes this list.
	 */
	private ArrayList<citydata> regions = new ArrayList<citydata>();
	/**
	 * Children of the current province; city picker value i indexes this list, and the list is
	 * cleared and refilled when the province changes.
	 */
	private ArrayList<citydata> regions_city = new ArrayList<citydata>();

	private final QNumberPicker mProvinceSpinner;
	private final QNumberPicker mCitySpinner;

	/**
	 * The current selection, as reported to the listener.
	 */
	private String sfname;
	private String sfid;
	private String csname;
	private String csid;

	public CityPicker(Context context, String data) {
		super(context);

		this.inflate(context, R.layout.citydialog, this);
		// data must be a JSON array of citydata objects.
		collection = new Gson().fromJson(data.toString(),new TypeToken<List<citydata>>() {}.getType());
		// 开始遍历

		for (int i = 0; i < collection.size(); i++) {
			citydata region = collection.get(i);
			// Each entry needs a non-null parent id, because equals is called on it.
			if (region.getParentId().equals("0")) {
				regions.add(region);
			}
		}
		
		// Middle index, for example 34 provinces give 17 and 5 give 2; there must be at least one
		// province.
		int selectp = regions.size()/2;
		String provinceId = regions.get(selectp).getId();

		for (int i = 0; i < collection.size(); i++) {
			citydata region = collection.get(i);
			if (region.getParentId().equals(provinceId)) {
				regions_city.add(region);
			}
		}
		
		
		mProvinceSpinner = (QNumberPicker) findViewById(R.id.np_hour);
		((EditText) mProvinceSpinner.getChildAt(0)).setFocusable(false);
		mProvinceSpinner.setMinValue(0);
		// A range of 0 to size-1 lets picker values serve directly as list indexes.
		mProvinceSpinner.setMaxValue(regions.size() - 1);
		// Runs before the listener is attached, so the initial middle choice is stored without a
		// callback.
		updateProvinceControl();
		mProvinceSpinner.setOnValueChangedListener(mOnProvinceChangedListener);

		mCitySpinner = (QNumberPicker) findViewById(R.id.np_minute);
		((EditText) mCitySpinner.getChildAt(0)).setFocusable(false);
		mCitySpinner.setMinValue(0);
		// The city range comes from the same middle province that updateProvinceControl selects.
		mCitySpinner.setMaxValue(regions_city.size() - 1);
		updateCityControl();
		mCitySpinner.setOnValueChangedListener(mOnCityChangedListener);
		
		setNumberPickerDividerColor(mProvinceSpinner);
		setNumberPickerDividerColor(mCitySpinner);
	}
	
	/**
	 * 给分割线设置颜色
	 * @param numberPicker
	 */
	private void setNumberPickerDividerColor(NumberPicker numberPicker) {
	    // Searches NumberPicker's declared fields for mSelectionDivider and replaces it with a
	    // drawable in the gray colour resource. Errors are printed and otherwise ignored. The loop
	    // stops at the first match and leaves the picker unchanged if no field matches.
	    NumberPicker picker = numberPicker;              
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

	private void updateProvinceControl() {
		mProvinceSpinner.setDisplayedValues(null);
		mProvinceDisplayValues = new String[regions.size()];
		for (int i = 0; i < regions.size(); i++) {
			mProvinceDisplayValues[i] = regions.get(i).getName();
		}

		mProvinceSpinner.setDisplayedValues(mProvinceDisplayValues);
		// This is the same middle index the constructor used, so the city list already built
		// belongs to the province shown here.
		int selectp = regions.size()/2;
		mProvinceSpinner.setValue(selectp);
		mProvinceSpinner.invalidate();
		
		
		// 设置省ID和省名字，默认选中中间值
		citydata region = regions.get(selectp);
		sfid = region.getId();
		sfname = region.getName();
	}

	private void updateCityControl() {
		mCitySpinner.setDisplayedValues(null);
		String[] cityDisplayValues = new String[regions_city.size()];
		for (int i = 0; i < regions_city.size(); i++) {
			cityDisplayValues[i] = regions_city.get(i).getName();
		}
		mCitySpinner.setDisplayedValues(cityDisplayValues);
		int selectp = regions_city.size()/2;
		mCitySpinner.setValue(selectp);
		mCitySpinner.invalidate();
		
		// 设置市ID和市名字，默认选中中间值
		citydata region = regions_city.get(selectp);
		csid = region.getId();
		csname = region.getName();
	}

	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	/**
	 * The callback used to indicate the user changed the province or city.
	 */
	public interface OnDateTimeChangedListener {
		/**
		 * CityPicker always passes 1 for hourOfDay and Minute; the choice itself is in cityname,
		 * sfid and csid.
		 */
		void onDateTimeChanged(CityPicker view, int hourOfDay, int Minute,String cityname,String sfid,String csid);
	}

	private NumberPicker.OnValueChangeListener mOnProvinceChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			
			/**
			 * 省的值改变，赋给市
			 */
			citydata region = regions.get(newVal);
			// newVal indexes regions, because the province range is 0 to size-1.
			String idd = region.getId();
			sfid = idd;
			sfname = region.getName();
			// The city list is rebuilt from the full collection by matching parent ids to the new
			// province id.
			regions_city.clear();
			for (int i = 0; i < collection.size(); i++) {
				citydata city = collection.get(i);
				if (city.getParentId().equals(idd)) {
					regions_city.add(city);
				}
			}
			/**
			 * 城市选择时先清空后赋值
			 */
			mCitySpinner.setDisplayedValues(null);
			mCitySpinner.setMinValue(0);
			mCitySpinner.setMaxValue(regions_city.size() - 1);
			String[] cityDisplayValues = new String[regions_city.size()];
			for (int i = 0; i < regions_city.size(); i++) {
				cityDisplayValues[i] = regions_city.get(i).getName();
			}
			mCitySpinner.setDisplayedValues(cityDisplayValues);
			// A province with 5 cities gives a range of 0 to 4 and starts on index 2.
			int selectp = regions_city.size()/2;
			mCitySpinner.setValue(selectp);
			mCitySpinner.invalidate();
			
			// 设置市ID和市名字	
			region = regions_city.get(selectp);
			csid = region.getId();
			csname = region.getName();
			
			// 最后调用接口
			onDateTimeChanged();
		}
	};

	private NumberPicker.OnValueChangeListener mOnCityChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// newVal indexes the city list of the province currently shown.
			citydata region = regions_city.get(newVal);
			/**
			 * 市的值改变
			 */
			csid = region.getId();
			csname = region.getName();
			onDateTimeChanged();
		}
	};

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callBack) {
		mOnDateTimeChangedListener = callBack;
		// Reports the current selection at once, so the caller has values before any scrolling;
		// callBack must not be null.
		callBack.onDateTimeChanged(this, 1, 1,sfname+"-"+csname,sfid,csid);

	}

	private void onDateTimeChanged() {
		if (mOnDateTimeChangedListener != null) {
			// The name is the province and city joined by "-", for example "A-B".
			mOnDateTimeChangedListener.onDateTimeChanged(this, 1, 1,
					sfname+"-"+csname,sfid,csid);
		}
	}
}
