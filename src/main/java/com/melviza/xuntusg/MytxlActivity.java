/*
 * Reuses the XzfriendActivity picker under the title 选择人员 and takes over only the titlebar confirm
 * button; every other click goes to the parent.
 */
package com.melviza.xuntusg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 选择人员：ifdx 为 true 时单选，否则多选；确定后返回 name、id2、photo（逗号分隔，顺序一致）
 */
public class MytxlActivity extends XzfriendActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.nbtitlebar_title)).setText("选择人员");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.titlebar_btn_holder) {
			super.onClick(v);
			return;
		}
		// A null adapter is treated the same as no one selected.
		ArrayList<FriendModel> list = adapter == null ? new ArrayList<FriendModel>() : adapter.getdata();
		if (list.size() == 0) {// 没有选人，不返回数据
			finish();
			return;
		}
		StringBuffer name = new StringBuffer();
		StringBuffer id2 = new StringBuffer();
		StringBuffer photo = new StringBuffer();
		// A "," goes only between entries, so two people give "A,B". The same index in all three
		// strings refers to the same person.
		for (int i = 0; i < list.size(); i++) {
			FriendModel friendModel = list.get(i);
			if (i > 0) {
				name.append(",");
				id2.append(",");
				photo.append(",");
			}
			name.append(friendModel.getName());
			id2.append(friendModel.getId());
			photo.append(friendModel.getPhoto());
		}
		Intent intent = new Intent();
		intent.putExtra("name", name.toString());
		intent.putExtra("id2", id2.toString());
		intent.putExtra("photo", photo.toString());
		// Result code 2 marks a selection; the empty case finishes without setting any result.
		setResult(2, intent);
		finish();
	}
}
