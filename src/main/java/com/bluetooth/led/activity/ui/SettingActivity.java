/*
 * Settings screen with a cache cleaner, an LED test, firmware update and an about page. initView
 * registers a receiver for top-of-screen tips, which onDestroy releases, and shows the total cache
 * size. The cache cleaner builds a multi-choice dialog of five cache types. Their order ties
 * together arrs, boos, the size rows and the delete branches in PositiveClickListener, and
 * confirming deletes each checked folder tree. The LED check asks for confirmation before
 * broadcasting a test action.
 */
package com.bluetooth.led.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.activity.base.BaseActivity;
import com.bluetooth.led.adapter.SelectCacheMultiChoiceDialog;
import com.bluetooth.led.bean.CacheDataBean;
import com.bluetooth.led.dialog.TipDialog;
import com.bluetooth.led.util.BroadcastConstant;
import com.bluetooth.led.util.DataCleanManager;
import com.bluetooth.led.util.MyConstant;
import com.bluetooth.led.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.bluetooth.led.util.RefreshConstant;
import com.example.jdy_ble.BluetoothConstant;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_clear_cache;
	private TextView tv_cache_size;
	private TextView tv_set_bluetooth;
	private TextView tv_update;
	private TextView tv_check;
	private TextView tv_check_test;
	
	private TextView tv_about;//关于
	private Receiver mReceiver;
	
	private SelectCacheMultiChoiceDialog.Builder mSelectCacheMultiChoiceDialogBuilder;
	private SelectCacheMultiChoiceDialog mChoiceDialog;
	/**
	 * arrs and boos are parallel by index: 0 temp, 1 image, 2 install package, 3 downloads, 4
	 * logs. boos starts with only the temp cache checked and is replaced by the dialog's last
	 * choices, so a reopened dialog keeps them.
	 */
	private String[] arrs = new String[5];
	private boolean[] boos = {true,false,false,false,false};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
	}
	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting);
		titleImg(R.drawable.nav_logo);
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastConstant.Activity_Top_Tips);
		mReceiver = new Receiver();
		registerAppReceiver(mReceiver, intentFilter);
		
		tv_clear_cache = (TextView) findViewById(R.id.tv_clear_cache);
		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
		tv_set_bluetooth = (TextView) findViewById(R.id.tv_set_bluetooth);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_check = (TextView) findViewById(R.id.tv_check);
		tv_check_test = (TextView) findViewById(R.id.tv_check_test);
		tv_about = (TextView) findViewById(R.id.tv_about);//关于
		// tv_set_bluetooth and tv_check_test are hidden here, so users reach only tv_check among
		// these entries; the click cases for both hidden views still exist below.
		tv_set_bluetooth.setVisibility(View.GONE);
		tv_check.setVisibility(View.VISIBLE);
		tv_check_test.setVisibility(View.GONE);
		
		tv_clear_cache.setOnClickListener(this);
		tv_set_bluetooth.setOnClickListener(this);
		tv_update.setOnClickListener(this);
		tv_check.setOnClickListener(this);
		tv_check_test.setOnClickListener(this);
		tv_about.setOnClickListener(this);//关于

		initCacheSize();//初始化缓存文件信息
	}

	private void initCacheSize() {
		// If reading the size fails, the label keeps its layout text and the stack trace is
		// printed.
		try {
			String size = DataCleanManager.getTotalCacheSize(SettingActivity.this);
			tv_cache_size.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_clear_cache://清理缓存
			showChoiceDialog();
			break;
		case R.id.tv_set_bluetooth://生产模式
			openActivity(ProductionActivity.class);
			break;
		case R.id.tv_update://固件升级
			openActivity(FirmwareUpdateActivity.class);
			break;
		// Both LED check entries show the same confirmation and broadcast the same
		// Action_Test_Led; cancelling does nothing.
		case R.id.tv_check://检查LED灯,生产版本
			new TipDialog(SettingActivity.this,new TipDialog.TipInterface() {
				@Override
				public void okClick() {
					sendBroadcast(new Intent(BluetoothConstant.Action_Test_Led));
				}
				@Override
				public void cancelClick() {}
			}).setTip(getString(R.string.confirm_test_led)).show();
			break;
		case R.id.tv_check_test://检查LED灯,测试版本
			new TipDialog(SettingActivity.this,new TipDialog.TipInterface() {
				@Override
				public void okClick() {
					sendBroadcast(new Intent(BluetoothConstant.Action_Test_Led));
				}
				@Override
				public void cancelClick() {}
			}).setTip(getString(R.string.confirm_test_led)).show();
			break;
		case R.id.tv_about://关于
			openActivity(AboutActivity.class);
			break;
		default:
			break;
		}
		
	}
	
	
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the tips action is registered; an empty or missing message is ignored.
			if (intent.getAction().equals(BroadcastConstant.Activity_Top_Tips)) {
				String tipsString = intent.getStringExtra(RefreshConstant.Message);// 拿到tips
				if (!TextUtils.isEmpty(tipsString)) {
					showTitleTips(tipsString);
				}
			}
		}
	}
	
	public void showChoiceDialog() {

		arrs = new String[] { getString(R.string.temp_cache), getString(R.string.image_cache), getString(R.string.install_package), getString(R.string.downlaod_files),getString(R.string.log_files)};
		List<CacheDataBean> mDataList = new ArrayList<CacheDataBean>();

		// Each size is read in its own try, so one failing folder drops only its row from
		// mDataList. arrs still holds all five names, so the list can then be shorter than the
		// choices.
		try {
			CacheDataBean mCacheDataBean = new CacheDataBean();
			mCacheDataBean.name = arrs[0];
			mCacheDataBean.size = DataCleanManager.getFormatSize(DataCleanManager.getTempCacheSize());
			mDataList.add(mCacheDataBean);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			CacheDataBean mCacheDataBean = new CacheDataBean();
			mCacheDataBean.name = arrs[1];
			mCacheDataBean.size = DataCleanManager.getFormatSize(DataCleanManager.getImageSize());
			mDataList.add(mCacheDataBean);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			CacheDataBean mCacheDataBean = new CacheDataBean();
			mCacheDataBean.name = arrs[2];
			mCacheDataBean.size = DataCleanManager.getFormatSize(DataCleanManager.getaApkSize());
			mDataList.add(mCacheDataBean);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			CacheDataBean mCacheDataBean = new CacheDataBean();
			mCacheDataBean.name = arrs[3];
			mCacheDataBean.size = DataCleanManager.getFormatSize(DataCleanManager.getDownloadSize());
			mDataList.add(mCacheDataBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			CacheDataBean mCacheDataBean = new CacheDataBean();
			mCacheDataBean.name = arrs[4];
			mCacheDataBean.size = DataCleanManager.getFormatSize(DataCleanManager.getErrorSize());
			mDataList.add(mCacheDataBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Dismisses any dialog left from an earlier call before building a new one, so two are not
		// shown at once.
		if (mChoiceDialog != null) {
			mChoiceDialog.dismiss();
			mChoiceDialog = null;
		}
		mSelectCacheMultiChoiceDialogBuilder = new SelectCacheMultiChoiceDialog.Builder(SettingActivity.this);
		mChoiceDialog = mSelectCacheMultiChoiceDialogBuilder
				.setTitle(getString(R.string.please_select))
				.setMultiChoiceItems(arrs, boos, null, true, true,mDataList)
				.setPositiveButton(getString(R.string.confirm), new PositiveClickListener())
				.setNegativeButton(getString(R.string.cancel),null).create();
		// Skips showing while the activity is finishing, since a window cannot be attached to a
		// finishing activity.
		if (!isFinishing()) {
			mChoiceDialog.show();
		}

	}

	class PositiveClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reads the checked state from the builder, not the dialog. Index i selects the folder
			// in the same order as arrs, and each checked folder is removed recursively.
			boos = mSelectCacheMultiChoiceDialogBuilder.getCheckedItems();
			for (int i = 0; i < boos.length; i++) {
				if (boos[i]) {
					if (i == 0) {// 临时缓存

						Tools.RecursionDeleteFile(new File(MyConstant.TEMP_DIR));

					} else if (i == 1) {// 图片缓存

						Tools.RecursionDeleteFile(new File(MyConstant.IMAGE_DIR));

					} else if (i == 2) {// 安装包

						Tools.RecursionDeleteFile(new File(MyConstant.APK_DIR));

					} else if (i == 3) {// 下载文件

						Tools.RecursionDeleteFile(new File(MyConstant.DOWNLOAD_DIR));

					}else if (i == 4) {// 日志
						
						Tools.RecursionDeleteFile(new File(MyConstant.ErrorLog_DIR));
						
					}
				}
			}
			// The label shows a done message instead of a recomputed size; Tools.initAllFolder
			// runs once, after all deletions.
			tv_cache_size.setText(getString(R.string.finish_clear_cache));
			Tools.initAllFolder();
		}
	}
	
}
