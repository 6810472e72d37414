/*
 * Shows a swipeable, full-screen gallery of the image strings passed in the "tpurl" extra, opening
 * at the "pos" index. Each page picks its image source from its string. Any string containing
 * "http" is loaded as it is. A path holding WebFolder past index 0 is joined to the server root
 * kept in tpurl. Anything else loads as a local file. Tapping a page closes the gallery, and a
 * long press offers to save the shown bitmap as a JPEG under DCIM/SaveImage and tell the media
 * scanner about it.
 */
package com.melviza.xuntusg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import base.BaseActivity;

import com.easeui.ui.witget.photoview.EasePhotoView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.UILUtils;
import util.view.tu.MyViewPager;

public class TpllActivity extends BaseActivity {
	private MyViewPager tpll_viewpager;
	private String[] arrays;
	/**
	 * Server root prefixed to server-side image paths; it is not the "tpurl" extra, despite the
	 * shared name.
	 */
	private String tpurl;
	private String canDelete = "0";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tpll);
		Intent intent = getIntent();
		Bundle buddle = intent.getExtras();
		arrays = buddle.getStringArray("tpurl");

		// Dropping "/AppInterface.asmx" keeps the part of interfaceUrl around it; if interfaceUrl
		// lacks that text, it is used unchanged.
		tpurl = interfaceUrl.replace("/AppInterface.asmx", "");


		// Bundle.getInt gives 0 when "pos" is absent, so the gallery then opens on the first
		// image.
		int pos = buddle.getInt("pos");

		tpll_viewpager = (MyViewPager) findViewById(R.id.tpll_viewpager);
		tpll_viewpager.setAdapter(new ImageAdapter());
		tpll_viewpager.setCurrentItem(pos);
	}

	/**
	 * instantiateItem adds the inflated page to the pager and returns that view as the page key,
	 * which is why isViewFromObject compares by identity and destroyItem removes the same view.
	 */
	public class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return arrays.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			tpll_viewpager.removeView((View) object);
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {

			final View view = getLayoutInflater().inflate(R.layout.tpll, null);
			final EasePhotoView photoView = (EasePhotoView) view.findViewById(R.id.tpll_photo);
			final ProgressBar tpll_progress = (ProgressBar) view.findViewById(R.id.tpll_progress);

			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

			photoView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
						AlertDialog.Builder dialog=new AlertDialog.Builder(TpllActivity.this);
						// The dialog has a single entry, so any choice saves the bitmap this
						// page's photo view is drawing.
						dialog.setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveCroppedImage(((BitmapDrawable) photoView.getDrawable()).getBitmap());
							}
						});
						dialog.show();

					return true;
				}
			});

			if (arrays[position].contains("http")) {
				UILUtils.displayImage(arrays[position], photoView, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						tpll_progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						tpll_progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
			} else {

				// 服务器上的图片路径含 WebFolder，其余按本地文件加载
				String filename = arrays[position];
				String uri = filename.indexOf("WebFolder")>0?tpurl + filename:"file://" + filename;
				UILUtils.displayImage(uri, photoView, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						tpll_progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						tpll_progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
			}
			tpll_viewpager.addView(view);

			return view;
		}

		private void saveCroppedImage(Bitmap bitmap) {

			// The folder is created first because FileOutputStream does not create missing parent
			// directories.
			File file = new File(Environment.getExternalStorageDirectory(), "DCIM/SaveImage");
			if (!file.exists()) {
				file.mkdirs();// 新建文件夹
			}
			// "temp.jpg" splits into "temp" and ".jpg", giving DCIM/SaveImage/temp_cropped.jpg.
			file = new File("/sdcard/temp.jpg");
			String fileName = file.getName();
			String mName = fileName.substring(0, fileName.lastIndexOf("."));
			String sName = fileName.substring(fileName.lastIndexOf("."));

			// 新的文件名
			String newFileName = Environment.getExternalStorageDirectory() + "/DCIM/SaveImage/" + mName + "_cropped" + sName;
			// 将文件保存
			File myCaptureFile = new File(newFileName);
			try {
				// The name is fixed, so each save replaces the previous one: createNewFile returns
				// false when the file exists, and the stream then truncates it.
				myCaptureFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(myCaptureFile);
				// 将图片按照指定的路径、格式和质量保存文件
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.flush();
				// 结束OutputStream
				fos.close();

				// 通知图库更新
				Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(myCaptureFile);
				scannerIntent.setData(contentUri);
				sendBroadcast(scannerIntent);

			} catch (IOException e) {
				// On an IO failure the error is only logged, and no scanner broadcast is sent.
				e.printStackTrace();
			}
		}

	}

}
