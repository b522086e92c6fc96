/*
 * Screen that sends open, close and numbered commands to the LED device by broadcast. initView
 * proposes the next serial number, kept in PrefereUtil, as a four-digit string. The shared click
 * listener builds each command with SWSBData from the saved handshake key and broadcasts it under
 * the content extra, using the BluetoothConstant action for that button. Sending a valid number
 * stores it, so the next visit suggests the value after it.
 */
package com.bluetooth.led.activity.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.activity.base.BaseActivity;
import com.bluetooth.led.util.LogUtil;
import com.bluetooth.led.util.PrefereUtil;
import com.bluetooth.led.util.RegexManager;
import com.bluetooth.led.util.SetFontUtil;
import com.bluetooth.led.util.Tools;
import com.by.world.utils.led.SWSBData;
import com.example.jdy_ble.BluetoothConstant;

public class SetBluetoothActivity extends BaseActivity{

	private TextView tv_open;
	private TextView tv_close;
	private EditText et_data_send;
	private TextView tv_send_content;
	private static final String TAG = SetBluetoothActivity.class.getSimpleName();
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_set_bluetooth);
		titleText(getString(R.string.setting_bluetooth));
		
		tv_open = (TextView) findViewById(R.id.tv_open);
		tv_open.setOnClickListener(listener);
		tv_close = (TextView) findViewById(R.id.tv_close);
		tv_close.setOnClickListener(listener);
		et_data_send = (EditText) findViewById(R.id.et_data_send);
		// Clamps a stored 9999 to 9998 so the suggested value below never exceeds four digits;
		// with nothing stored, the default 1 yields 2.
		if(PrefereUtil.getInt(PrefereUtil.LocalBluetoothSetNumber, 1)==9999){
			PrefereUtil.putInt(PrefereUtil.LocalBluetoothSetNumber, 9998);
		}
		// Left-pads to four digits: a stored 41 becomes 42 and then "0042".
		String number = ""+(PrefereUtil.getInt(PrefereUtil.LocalBluetoothSetNumber, 1)+1);
		if(number.length()==1){
			number = "000"+number;
		}else if(number.length()==2){
			number = "00"+number;
		}else if(number.length()==3){
			number = "0"+number;
		}
		et_data_send.setText(number);
		// Puts the cursor after the proposed number and removes focus from the field.
		et_data_send.setSelection(et_data_send.getText().toString().length());
		et_data_send.clearFocus();
		et_data_send.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Setting the text re-enters the watcher once; the selection is then put back at
				// the end so typing continues after the last character.
				if(!TextUtils.isEmpty(et_data_send.getText().toString())&&RegexManager.isContainaz(et_data_send.getText().toString())){
					et_data_send.setText(et_data_send.getText().toString().toUpperCase());
					et_data_send.setSelection(et_data_send.getText().toString().length());
				}
				if (!TextUtils.isEmpty(et_data_send.getText().toString())) {
					SetFontUtil.setEditFont(SetBluetoothActivity.this,et_data_send,Tools.getAppDefaultFont(et_data_send.getText().toString()));
				}
			}
		});
		tv_send_content = (TextView) findViewById(R.id.tv_send_content);
		tv_send_content.setOnClickListener(listener);
	}
	
	/**
	 * This field initializer runs when the activity is constructed, before initView attaches it to
	 * the three buttons. Every action first needs a non-empty handshakeKey; without one it shows a
	 * not-connected tip and sends nothing.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_open:
				if(TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.handshakeKey))){
					showCurrentActivityTitleTips(getString(R.string.not_connect_device));//首先需要对蓝牙键值进行一个判断
					LogUtil.d(TAG, "没有获取到handshakeKey");
				}else{
					Intent mIntentOpen = new Intent(BluetoothConstant.Action_Set_Bluetooth_To_Open);
					mIntentOpen.putExtra("content", SWSBData.openCreated(PrefereUtil.getString(PrefereUtil.handshakeKey)));
					sendBroadcast(mIntentOpen);
				}
				break;
			case R.id.tv_close:
				if(TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.handshakeKey))){
					showCurrentActivityTitleTips(getString(R.string.not_connect_device));//首先需要对蓝牙键值进行一个判断
					LogUtil.d(TAG, "没有获取到handshakeKey");
				}else{
					Intent mIntentClose = new Intent(BluetoothConstant.Action_Set_Bluetooth_To_Close);
					mIntentClose.putExtra("content", SWSBData.closeCreated(PrefereUtil.getString(PrefereUtil.handshakeKey)));
					sendBroadcast(mIntentClose);
				}
				break;
			case R.id.tv_send_content:
				if(TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.handshakeKey))){
					showCurrentActivityTitleTips(getString(R.string.not_connect_device));//首先需要对蓝牙键值进行一个判断
					LogUtil.d(TAG, "没有获取到handshakeKey");
				}else{
					// Number sending works only when PatternFlag is 1; any other value, including
					// the default 0, shows a toast instead.
					if(PrefereUtil.getInt(PrefereUtil.PatternFlag, 0)==1){//生产模式
						if(TextUtils.isEmpty(et_data_send.getText().toString())){
							showToast("请先输入需要发送的内容");
						}else{
							// Only all-digit text is range checked and remembered: "0042" stores
							// 42, and "0000" is refused. Text that fails isNum skips both steps
							// and is sent as typed.
							if(RegexManager.isNum(et_data_send.getText().toString())){
								if(Integer.valueOf(et_data_send.getText().toString())<=0||Integer.valueOf(et_data_send.getText().toString())>9999){
									showToast("数值只允许输入0001-9999");
									return;
								}else{
									PrefereUtil.putInt(PrefereUtil.LocalBluetoothSetNumber, Integer.valueOf(et_data_send.getText().toString()));
								}
							}
							Intent mIntentContent = new Intent(BluetoothConstant.Action_Set_Bluetooth_To_Set);
							mIntentContent.putExtra("content", SWSBData.sendNum(PrefereUtil.getString(PrefereUtil.handshakeKey),et_data_send.getText().toString()));
							sendBroadcast(mIntentContent);
						}
					}else{
						showToast("请先打开生产模式");
					}
				}
				break;
				
			default:
				break;
			}
			
		}
	};
}
