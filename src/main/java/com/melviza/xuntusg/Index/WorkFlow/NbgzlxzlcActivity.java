/*
 * Shows a list of names passed in by the caller and returns the one the user taps. initbar splits
 * the comma-separated "settingIds" and "settingNames" extras into arrays that are parallel by
 * index. The adapter shows one row per name. A tap returns the id and name at that position with
 * result code 10 and closes the screen.
 */
package com.melviza.xuntusg.Index.WorkFlow;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;

import com.melviza.xuntusg.R;

public class NbgzlxzlcActivity extends BaseActivity implements OnClickListener {
	private String[] splitnames;
	private String[] splitids;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nbgzlxzlc);
		initbar();
		initview();
	}
	private void initbar()
	{
		Intent intent=getIntent();
		String name=intent.getStringExtra("name");
		String settingIds=intent.getStringExtra("settingIds");
		String settingNames=intent.getStringExtra("settingNames");
		// Row i shows splitnames[i] and a tap on it returns splitids[i]. The row count follows
		// splitnames, so the two extras need the same number of entries.
		splitids=settingIds.split(",");
		splitnames=settingNames.split(",");
		findViewById(R.id.nbtitlebar_back).setOnClickListener(this);
		((TextView)findViewById(R.id.nbtitlebar_title)).setText(name);
	}
	private void initview(){
		ListView root_listView=(ListView)findViewById(R.id.nbgzlxzlc_listView1);
		NbgzlxzlcAdapter root_adapter=new NbgzlxzlcAdapter();
		root_listView.setAdapter(root_adapter);
		root_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.putExtra("id", splitids[position]);
				intent.putExtra("name", splitnames[position]);
				NbgzlxzlcActivity.this.setResult(10, intent);
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nbtitlebar_back:
			finish();
			break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed by returning true, with no other action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/*----------------------------------listView适配器--------------------------------*/
	private class NbgzlxzlcAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return splitnames.length;
		}

		@Override
		public Object getItem(int position) {
			// The click listener works from the position alone, so these placeholder values do not
			// affect which item is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final ViewHolder mViewHolder;
			View mView = null;
			// A new row is inflated only when there is no recycled view. Otherwise the holder
			// stored in the tag is reused, avoiding another findViewById.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				mView = getLayoutInflater().inflate(R.layout.nbgzlxzlc_listitem, null);
				mViewHolder.nbgzlxzlc_listitem_t1 = (TextView) mView.findViewById(R.id.nbgzlxzlc_listitem_t1);
				mView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
				mView = convertView;
			}
			mViewHolder.nbgzlxzlc_listitem_t1.setText(splitnames[position]);
			return mView;
		}
	
	}
	/*----------------------------------ViewHolder-------------------------------*/
	public class ViewHolder {
		TextView nbgzlxzlc_listitem_t1;
	}
}
