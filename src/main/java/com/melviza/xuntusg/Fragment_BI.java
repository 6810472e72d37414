/*
 * Shows a report screen: a grid of seven report tiles under a header with four order and payment
 * amounts and a background picture picked by the hour of day. The view is inflated once and kept
 * in a field, so initview runs only on first creation, and onDestroyView detaches the cached view
 * so it can be returned again. Header amounts come from the "userdata" preferences at setup and
 * can later be replaced through setshuax. The background is chosen on every onResume and again
 * through setpdsj. Tapping a tile past the first three opens WebActivity with a page address built
 * from the "companydata" preferences, a report page name and the stored token.
 */
package com.melviza.xuntusg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import data.userdata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import util.DisplayUtil;
import util.SharedPreferencesUtils;
import util.view.HeaderGridView;
import util.view.WebActivity;

/**报表详情*/
public class Fragment_BI extends Fragment {

	private View inflate;
	private Context content;
	private LayoutInflater inflater;

	/**
	 * Icons for the grid tiles, in the same order as title, since getView reads both arrays at the
	 * same position.
	 */
	private int[] image = new int[] { R.drawable.gzrz,// 周
			R.drawable.tbhb,// 月
			R.drawable.yjnb,// 年
			R.drawable.xsld,// 销售
			R.drawable.xsphb,
			R.drawable.kqtj, R.drawable.rwjd };

	/**
	 * Tile captions; their count (7) is the grid's item count, so image must hold at least as many
	 * entries.
	 */
	private String[] title = new String[] { "业绩周报", "业绩月报", "业绩年报", "销售漏斗", "销售排行榜",
			"客情统计", "任务进度" };
	
	/**
	 * Report page names; the click handler reads this array at position-3, so position 3 maps to
	 * "ReportWeek.html".
	 */
	private String[] url= new String[]{"ReportWeek.html","ReportMonth.html","ReportYear.html","SalesPipeline.html","SalesTop.html","CustomerCount.html","TaskList.html"};

	private ArrayList<userdata> collection = new ArrayList<>();
	/**
	 * Read from the "userdata" preferences in initview; token is appended to every report page
	 * address.
	 */
	private String userId,token;
	/*
	 * 头部
	 */
	private TextView bb_head_t1,bb_head_t2,bb_head_t3,bb_head_t4;
	/**
	 * Header background whose picture depends on the hour and whose height is set in initview.
	 */
	private View bb_head_bg;

	@Override
	public void onDestroyView() {
		// The cached view stays a child of the old container; removing it here lets onCreateView
		// return the same view next time without it already having a parent.
		super.onDestroyView();
		((ViewGroup) inflate.getParent()).removeView(inflate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and wires the layout only on the first call; later calls reuse the field, so
		// initview's setup is not repeated.
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_bb, container, false);
			content = getActivity();
			this.inflater = inflater;
			initview();
		}
		return inflate;
	}

	@Override
	public void onResume() {
		super.onResume();
		/*设置头部images*/
		String format = new SimpleDateFormat("HH").format(new Date());
		// "HH" gives the hour from 0 to 23. Hours 6–8 get bb_bg1, 9–16 gzq_bg2, 17–18 bb_bg3, and
		// 19 through 5 fall to bb_bg4; for example, hour 8 passes time > 5 && time < 9 and gets
		// bb_bg1.
		int time = Integer.parseInt(format);
		if (time > 5 && time < 9) {
			bb_head_bg.setBackgroundResource(R.drawable.bb_bg1);
		} else if (time > 8 && time < 17) {
			bb_head_bg.setBackgroundResource(R.drawable.gzq_bg2);
		} else if (time > 16 && time < 19) {
			bb_head_bg.setBackgroundResource(R.drawable.bb_bg3);
		} else {
			bb_head_bg.setBackgroundResource(R.drawable.bb_bg4);
		}
	}

	/** 初始化 */
	private void initview() {
		
		/*获取 年度订单金额、月度订单金额、年度回款金额、月度回款金额*/
		String[] ss = new String[] { "userId", "token", "yearOrderPrice",
				"monthOrderPrice", "yearPay", "monthPay" };
		HashMap<String, String> bySp = SharedPreferencesUtils.getBySp(content,
				"userdata", ss);
		token = bySp.get("token");
		userId = bySp.get("userId");
		HeaderGridView gridView = (HeaderGridView) inflate
				.findViewById(R.id.bb_gridView);
		View headview=inflater.inflate(R.layout.bb_head, null);
		
		bb_head_bg=headview.findViewById(R.id.bb_head_bg);
		bb_head_t1=(TextView) headview.findViewById(R.id.bb_head_t1);
		bb_head_t2=(TextView) headview.findViewById(R.id.bb_head_t2);
		bb_head_t3=(TextView) headview.findViewById(R.id.bb_head_t3);
		bb_head_t4=(TextView) headview.findViewById(R.id.bb_head_t4);
		
		// The four header texts are the stored amounts as they are, with no formatting applied
		// here.
		bb_head_t1.setText(bySp.get("yearOrderPrice"));
		bb_head_t2.setText(bySp.get("monthOrderPrice"));
		bb_head_t3.setText(bySp.get("yearPay"));
		bb_head_t4.setText(bySp.get("monthPay"));

		
		gridView.addHeaderView(headview);
		
		//头部的高度
		int height=DisplayUtil.dip2px(content,120);
		// The cast requires bb_head_bg's parent in bb_head to be a FrameLayout; its height is set
		// to the value DisplayUtil.dip2px returns for 120.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bb_head_bg.getLayoutParams();
		layoutParams.height=height;
		bb_head_bg.setLayoutParams(layoutParams);
		
		gridView.setAdapter(new GridAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 模块
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				/*要先刷新报表url再跳转
				 * */
				HashMap<String, String> bySp = SharedPreferencesUtils.getBySp(content,
						"companydata", "interfaceUrl","tableurl");
				// Preferences are read on every tap, so a changed report address takes effect at
				// the next tap.
				String interfaceUrl = bySp.get("interfaceUrl");
				String ReportUrl = bySp.get("tableurl");		
				// When tableurl is absent or empty, the base is cut from interfaceUrl by deleting
				// "AppInterface.asmx", so "X/AppInterface.asmx" becomes "X/".
				if (ReportUrl==null||ReportUrl.equals("")) {
					//如果接口设置为空，则用地址进行拼接
					ReportUrl=interfaceUrl.replace("AppInterface.asmx", "");
				}
				// Position 0, and through the position>2 test also positions 1 and 2, open
				// nothing.
				switch (position) {
				case 0:

					break;
				default:
					//前三项不跳转网页
					if (position>2) {
						Intent intent=new Intent(content,WebActivity.class);
						// Built as base + "h5/" + page + "?url=" + interfaceUrl + "&token=" +
						// token, with no URL encoding. For position 5, position-3 is 2, so the
						// page is "ReportYear.html".
						intent.putExtra("url", ReportUrl+"h5/"+url[position-3]+"?url="+interfaceUrl+"&token="+token);
						// type carries the same zero-based page index as a string, "2" in the
						// example above.
						intent.putExtra("type",(position-3)+"");
						startActivity(intent);
						
					}
					
					break;
				}
			}
		});
	}
	//报表模块grid
		private class GridAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return title.length;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// A recycled row brings its ViewHolder in the tag, so the two findViewById lookups
				// happen only when a row is first inflated.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.nbsy_grid_item, null);

					holder.crm_grid_item_image = (ImageView) convertView
							.findViewById(R.id.crm_grid_item_image);
					holder.crm_grid_item_text = (TextView) convertView
							.findViewById(R.id.crm_grid_item_text);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Icon and caption are set on every call, recycled rows included, so a reused view
				// never keeps another tile's content.
				holder.crm_grid_item_image.setImageResource(image[position]);
				holder.crm_grid_item_text.setText(title[position]);
				return convertView;
			}

		}

		private class ViewHolder {
			ImageView crm_grid_item_image;
			TextView crm_grid_item_text;
		}


		/**
		 * Replaces the four header amounts; the TextViews are assigned in initview, so this must
		 * be called after onCreateView has built the view.
		 */
		public void setshuax(String year,String month,String yearPay,String monthPay) {
			bb_head_t1.setText(year);
			bb_head_t2.setText(month);
			bb_head_t3.setText(yearPay);
			bb_head_t4.setText(monthPay);
		}


		public void setpdsj() {
			// Uses the same hour ranges as onResume, so callers can refresh the background without
			// waiting for the fragment to resume; it also needs initview to have run.
			String format = new SimpleDateFormat("HH").format(new Date());
			int time = Integer.parseInt(format);
			if (time > 5 && time < 9) {
				bb_head_bg.setBackgroundResource(R.drawable.bb_bg1);
			} else if (time > 8 && time < 17) {
				bb_head_bg.setBackgroundResource(R.drawable.gzq_bg2);
			} else if (time > 16 && time < 19) {
				bb_head_bg.setBackgroundResource(R.drawable.bb_bg3);
			} else {
				bb_head_bg.setBackgroundResource(R.drawable.bb_bg4);
			}
			
		}
}
