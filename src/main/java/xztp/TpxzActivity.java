/*
 * Lets the user pick up to count image files from the shared Pictures folder and returns their
 * paths. onCreate reads count and sets up the title bar and the grid. initview lists jpg, jpeg and
 * png files into collection, newest first, and each grid tap toggles that path in xzlist, which
 * getView reads to draw the check mark. The confirm button returns xzlist as a string extra; the
 * back button finishes with no result.
 */
package xztp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.melviza.xuntusg.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import util.ToastUtils;
import util.UILUtils;

//选择图片：手机相册（图片文件夹）中最多选 count 张，返回 fj
public class TpxzActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The maximum selection, read from the "count" extra with 9 when it is absent; it is also
	 * shown in the confirm button text.
	 */
	private int count;
	private ArrayList<String> collection = new ArrayList<String>();//相册图片
	/**
	 * Keeps tap order, so the returned list is in the order the paths were chosen; contains and
	 * remove compare path strings.
	 */
	private ArrayList<String> xzlist = new ArrayList<String>();//已选图片
	private GridAdapter adapter;
	private TextView titlebar_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tpxz);
		count = getIntent().getIntExtra("count", 9);
		initbar();
		initview();
	}
	private void initbar() {
		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView)findViewById(R.id.nbtitlebar_title)).setText("选择图片");
		View cz = findViewById(R.id.titlebar_btn_holder);
		cz.setVisibility(View.VISIBLE);
		cz.setOnClickListener(this);
		titlebar_btn = (TextView)findViewById(R.id.titlebar_btn);
		titlebar_btn.setText("确定(0/" + count + ")");
	}
	private void initview() {
		//读取图片文件夹，新的在前
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// listFiles returns null when the folder is missing or unreadable, which leaves collection
		// empty and shows the empty view.
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// The arguments are reversed so that larger, newer modification times sort
					// first.
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			for (File file : files) {
				// Lower-casing makes the extension check case-insensitive, so IMG.JPG is included.
				String name = file.getName().toLowerCase();
				if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
					collection.add(file.getAbsolutePath());
				}
			}
		}
		if (collection.size() == 0) {
			findViewById(R.id.tpxz_empty).setVisibility(View.VISIBLE);
		}
		GridView gridView = (GridView) findViewById(R.id.tpxz_gridView);
		gridView.setAdapter(adapter = new GridAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions map one to one onto collection, since this adapter adds nothing
				// before the items.
				String path = collection.get(position);
				if (xzlist.contains(path)) {
					xzlist.remove(path);
				} else if (xzlist.size() >= count) {
					ToastUtils.show(TpxzActivity.this, "最多选择" + count + "张图片");
				} else {
					xzlist.add(path);
				}
				titlebar_btn.setText("确定(" + xzlist.size() + "/" + count + ")");
				// Redraws every cell so the check marks match xzlist.
				adapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_holder:
			//返回所选图片，形如 [/a.jpg, /b.jpg]；未选则不返回数据
			if (xzlist.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("fj", xzlist.toString());
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.nbtitlebar_back:
			finish();
			break;
		}
	}
	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return collection.size();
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
			if (convertView == null) {
				// Views are reused, so the image and the check mark are both set on every call,
				// not only when a view is inflated.
				convertView = getLayoutInflater().inflate(R.layout.tpxz_grid_item, null);
			}
			String path = collection.get(position);
			UILUtils.displayImagezfx("file://" + path, (ImageView) convertView.findViewById(R.id.tpxz_item_image));
			((ImageView) convertView.findViewById(R.id.tpxz_item_xz)).setImageResource(xzlist.contains(path) ? R.drawable.choose : R.drawable.unchoose);
			return convertView;
		}
	}
}
