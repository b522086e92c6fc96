/*
 * Edits one LED text message and stores it locally after the server turns it into display data.
 * launche passes an optional record id and text in the Intent, and initView fills the editor with
 * them. A watcher caps the length and forces capitals as the user types. Saving posts the saved
 * handshakeKey and the text to MyUrl.SendText on a worker thread. The reply comes back to the UI
 * thread, where saveSuccess writes a TextSqlBean holding the text and the reply, or saveFail
 * reports the error.
 */
package com.bluetooth.led.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.activity.base.BaseActivity;
import com.bluetooth.led.database.TextProvider;
import com.bluetooth.led.database.TextSqlBean;
import com.bluetooth.led.dialog.CommitProgress;
import com.bluetooth.led.util.LogUtil;
import com.bluetooth.led.util.MyHttpRequest;
import com.bluetooth.led.util.MyUrl;
import com.bluetooth.led.util.PrefereUtil;
import com.bluetooth.led.util.RegexManager;
import com.bluetooth.led.util.SetFontUtil;
import com.bluetooth.led.util.Tools;
import com.bluetooth.led.view.ListGridExtend.MyInputEditText;

public class SaveActivity extends BaseActivity{

	private TextView tv_save;
	private MyInputEditText et_content;
	private String modifyId;
	private String modifyContent;
	private static final String TAG = SaveActivity.class.getSimpleName();
	
	/**
	 * The extra keys must match the ones initView reads; a null or empty id makes saveSuccess
	 * store a new record instead of replacing one.
	 */
	public static void  launche(Context ctx,String id,String content){
		Intent intent = new Intent();
		intent.setClass(ctx, SaveActivity.class);
		intent.putExtra("modifyId", id);
		intent.putExtra("modifyContent", content);
		ctx.startActivity(intent);
	}
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_save);
		titleImg(R.drawable.nav_logo);
		modifyId = getIntent().getStringExtra("modifyId");
		modifyContent = getIntent().getStringExtra("modifyContent");
		et_content = (MyInputEditText) findViewById(R.id.et_content);
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Caps the length by script: text matching isazOrAZ, or matching neither test,
				// keeps 60 characters, and isChinese text keeps 30. A 65-character paste of Latin
				// letters is cut back to its first 60. Deleting from s fires this watcher again,
				// and that pass finds the text within the limit.
				if(RegexManager.isazOrAZ(et_content.getText().toString())){
					if(et_content.getText().toString().length()>60){
						showDialog(getString(R.string.word_limit_60));
						s.delete(60, et_content.getText().toString().length());
					}
				}else if(RegexManager.isChinese(et_content.getText().toString())){
					if(et_content.getText().toString().length()>30){
						showDialog(getString(R.string.word_limit_30));
						s.delete(30, et_content.getText().toString().length());
					}
				}else{
					if(et_content.getText().toString().length()>60){
						showDialog(getString(R.string.word_limit_60));
						s.delete(60, et_content.getText().toString().length());
					}
				}
				
				//如果录入的有小写，那么全部转成大写
				if(!TextUtils.isEmpty(et_content.getText().toString())&&RegexManager.isContainaz(et_content.getText().toString())){
					et_content.setText(et_content.getText().toString().toUpperCase());
				}
				if (!TextUtils.isEmpty(et_content.getText().toString())) {
					SetFontUtil.setEditFont(SaveActivity.this,et_content,Tools.getAppDefaultFont(et_content.getText().toString()));
				}
				
			}
		});
		// Set after the watcher is attached so the incoming text also goes through the length cap,
		// the case change and the font choice.
		et_content.setText(modifyContent);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(et_content.getText().toString())){
					showToast(et_content.getHint().toString());
				}else if(TextProvider.getAll()!=null&&TextProvider.getAll().size()>5){
					showToast(R.string.storage_toast);
				}else{
					LogUtil.d(TAG, "开始生成点阵数据："+System.currentTimeMillis());
					cp = new CommitProgress(SaveActivity.this,getString(R.string.dialog_save_ing));
					cp.setCancelable(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							new MyHttpRequest(MyUrl.SendText,true){
								@Override
								public void onSuccess(final String resultStr) {
									// Both request callbacks hand their work to the UI thread,
									// because saveSuccess and saveFail touch views and dialogs.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											saveSuccess(resultStr);
										}
									});
								}
								@Override
								public void onFailure(String msg) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											saveFail();
										}
									});
								}
								@Override
								public void buildParams() {
									addParam("handshakeKey",PrefereUtil.getString(PrefereUtil.handshakeKey));
									addParam("text",et_content.getText().toString());
								}
							};
						}
					}).start();
				}
			}
		});
	}
	
	private void saveSuccess(final String resultStr) {
		if(cp!=null){
			cp.hide();
		}
		// Editing deletes the old record and stores a fresh one with a new timestamp id, so the
		// edited text gets a new id rather than being updated in place. Both branches keep the
		// server reply in the other field.
		if(!TextUtils.isEmpty(modifyId)){
			TextProvider.delete(TextProvider.findById(modifyId));
			LogUtil.d(TAG, "正在保存："+resultStr);
			TextSqlBean mTextSqlBean = new TextSqlBean();
			mTextSqlBean.setId(""+System.currentTimeMillis());
			mTextSqlBean.setType(0);
			mTextSqlBean.setContent(et_content.getText().toString());
			mTextSqlBean.setOther(resultStr);
			TextProvider.saveOrUpdate(mTextSqlBean);
		}else{
			LogUtil.d(TAG, "正在保存："+resultStr);
			TextSqlBean mTextSqlBean = new TextSqlBean();
			mTextSqlBean.setId(""+System.currentTimeMillis());
			mTextSqlBean.setType(0);
			mTextSqlBean.setContent(et_content.getText().toString());
			mTextSqlBean.setOther(resultStr);
			TextProvider.saveOrUpdate(mTextSqlBean);
		}
		LogUtil.d(TAG, "结束生成点阵数据："+System.currentTimeMillis());
		finish();
	}
	
	private void saveFail() {
		if(cp!=null){
			cp.hide();
		}
		showDialog(getString(R.string.toast_connect_fail));
		LogUtil.d(TAG, "服务器连接失败");
	}
}
