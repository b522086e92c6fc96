/*
 * Backs MainActivity's list of Bluetooth LE devices found by scanning. Four parallel lists hold
 * each device with its scan record, RSSI and type at the same index. scan_jdy_ble starts or stops
 * a scan, and its callback classifies each record with dv_type and adds JDY modules on the UI
 * thread. getView builds rows whose checkbox connects or disconnects through MainActivity, and
 * clear empties the lists but keeps the device MainActivity holds as connected.
 */
package com.example.jdy_ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.activity.MainActivity;
import com.bluetooth.led.util.LogUtil;
import com.bluetooth.led.util.PrefereUtil;
import com.example.jdy_type.JDY_type;
import com.example.test.TestSendActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
	public BluetoothAdapter apter;
	public MainActivity mMainActivity;

	/**
	 * Compared with byte 13 of a scan record in dv_type; set_vid replaces it.
	 */
	public byte dev_VID=(byte) 0x88;
	/**
	 * The four lists must stay the same length and aligned by index; addDevice and clear are the
	 * only methods here that change them, and both change all four together.
	 */
	public List<BluetoothDevice> dev_ble=new ArrayList<BluetoothDevice>();
	public List<byte[]> dev_scan_data=new ArrayList<byte[]>();
	public List<Integer> dev_rssi=new ArrayList<Integer>();
	public List<JDY_type> dev_type=new ArrayList<JDY_type>();
	public DeviceListAdapter(MainActivity ac,BluetoothAdapter apter) {
		super();
		this.apter = apter;
		this.mMainActivity=ac;
	}
	/**
	 * The list is shown and the empty layout hidden even when the device is already listed; a
	 * repeat sighting is ignored, so the first scan record and RSSI are kept. BluetoothDevice
	 * equality compares addresses.
	 */
	public void addDevice(BluetoothDevice o,byte[] scanRecord, Integer RSSI,JDY_type type) {
		mMainActivity.lv_bleList.setVisibility(View.VISIBLE);
		mMainActivity.null_data_layout.setVisibility(View.GONE);
		if(!dev_ble.contains(o)) 
		{
			dev_ble.add(o);
			dev_scan_data.add(scanRecord);
			dev_rssi.add(RSSI);
			dev_type.add(type);
			this.notifyDataSetChanged();
		}		
	}
	
	public void clear() {
		int flag=-1;
		// These locals shadow the list fields, so the loop and the clears below reach the fields
		// through this.
		BluetoothDevice dev_ble=null;
		JDY_type dev_type=null;
		byte[] dev_scan_data=null;
		Integer dev_rssi=null;
        for (int i = 0; i < this.dev_ble.size(); i++) {
            if(this.dev_ble.get(i).getAddress().equals(mMainActivity.mDeviceAddress)){
                flag=i;
                dev_ble=this.dev_ble.get(i);
                dev_scan_data=this.dev_scan_data.get(i);
                dev_rssi=this.dev_rssi.get(i);
                dev_type=this.dev_type.get(i);
            }
        }
		this.dev_ble.clear();
		this.dev_scan_data.clear();
		this.dev_rssi.clear();
		this.dev_type.clear();
		// Re-adds only the entry matching the connected address, so that device stays listed
		// across a new scan.
		if(flag!=-1){
			this.dev_ble.add(dev_ble);
			this.dev_scan_data.add(dev_scan_data);
			this.dev_rssi.add(dev_rssi);
			this.dev_type.add(dev_type);
		}

		this.notifyDataSetChanged();
		if (this.dev_ble != null && this.dev_ble.size() > 0) {
			mMainActivity.lv_bleList.setVisibility(View.VISIBLE);
			mMainActivity.null_data_layout.setVisibility(View.GONE);
		}else{
			mMainActivity.lv_bleList.setVisibility(View.GONE);
			mMainActivity.null_data_layout.setVisibility(View.VISIBLE);
		}
	}
	
	public int getCount() {
		return dev_ble.size();
	}


	public BluetoothDevice getItem(int position) {
		return dev_ble.get(position);
	}


	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only entries of type JDY get a row built; for any other type the recycled view is returned
	 * unchanged. Rows reuse their ViewHolder through the view tag.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		JDY_type m_type=dev_type.get(position);
		View view = convertView;
		if(m_type==JDY_type.JDY){
			ViewHolder holder;
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = LayoutInflater.from(mMainActivity).inflate(R.layout.list_item_device, null);
				holder = new ViewHolder();
				holder.tv_devName = (TextView) view.findViewById(R.id.device_name);
				holder.tv_devAddress = (TextView) view.findViewById(R.id.device_address);
				holder.tv_deviceInfo = (TextView) view.findViewById(R.id.device_info);
				holder.cb_option = (CheckBox) view.findViewById(R.id.cb_option);
				holder.tv_test = (TextView) view.findViewById(R.id.tv_test);
				view.setTag(holder);
			}
			final BluetoothDevice device = dev_ble.get(position);
			if (holder.tv_devName != null && device.getName() != null) {
				// Shows a string resource followed by the part of the name after its last
				// underscore; "ABC_12" shows as "12", and a name with no underscore is shown whole
				// because lastIndexOf returns -1.
				String deviceName = mMainActivity.getString(R.string.Rémy_Martin) + device.getName().substring(device.getName().lastIndexOf("_")+1);
				holder.tv_devName.setText(deviceName);
			}else{
				holder.tv_devName.setText(R.string.current_not_have_name);
			}
			if (holder.tv_devAddress != null && device.getAddress() != null) {
				holder.tv_devAddress.setText(device.getAddress());
			}else{
				holder.tv_devAddress.setText(R.string.current_not_have_address);
			}

			// A row is checked only when the service exists and its address equals MainActivity's
			// device address; its info line then comes from the stored LEDType, BatLevel and
			// FW_Ver, if LEDType is set.
			if (mMainActivity.mBluetoothLeService != null && !TextUtils.isEmpty(mMainActivity.mDeviceAddress) && mMainActivity.mDeviceAddress.equals(device.getAddress())) {
				holder.cb_option.setChecked(true);
				if ( ! TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.LEDType))) {
					holder.tv_deviceInfo.setText("LEDType:" + PrefereUtil.getString(PrefereUtil.LEDType)
							+ "  BatLevel:" + PrefereUtil.getString(PrefereUtil.BatLevel)
							+ "  Version:"+ PrefereUtil.getString(PrefereUtil.FW_Ver));
				}else{
					holder.tv_deviceInfo.setText(mMainActivity.getString(R.string.not_have_device_data));
				}
			}else{
				holder.cb_option.setChecked(false);
				holder.tv_deviceInfo.setText(mMainActivity.getString(R.string.not_have_device_data));
			}

			final ViewHolder finalHolder = holder;
			final CheckBox cb_option_temp =  finalHolder.cb_option;
			// The listener is set again on every getView because recycled rows can hold another
			// device. A click has already toggled the box: checked asks for a connection and the
			// callbacks set the box to the outcome, unchecked disconnects.
			cb_option_temp.setOnClickListener(new View.OnClickListener(){
				@Override public void onClick(View view) {
					if(cb_option_temp.isChecked()){
						mMainActivity.connectDeviceBluetooth(device.getName(), device.getAddress(), new ConnectInterface() {
							@Override
							public void onSuccess() {
								cb_option_temp.setChecked(true);
							}

							@Override
							public void onFail() {
								cb_option_temp.setChecked(false);
							}
						});
					}else{
						mMainActivity.disConnectDeviceBluetooth();
					}
				}
			});
			// The test link is hidden; if shown, it closes MainActivity and opens TestSendActivity
			// with this device's name and address.
			holder.tv_test.setVisibility(View.GONE);
			holder.tv_test.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainActivity.finish();
					Intent intent= new Intent(mMainActivity, TestSendActivity.class);
					intent.putExtra(TestSendActivity.EXTRAS_DEVICE_NAME, device.getName());
					intent.putExtra(TestSendActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
					mMainActivity.startActivity(intent);
				}
			});
		}
		return view;
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi,
									 final byte[] scanRecord) {
					mMainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Moved to the UI thread because addDevice changes views and the
							// adapter's lists. Only JDY modules are listed, the one type getView draws.
							JDY_type m_tyep = dv_type(scanRecord);
							if (m_tyep == JDY_type.JDY) {
								// Adds only while at most four devices are listed, so the list
								// holds no more than five.
								if(dev_ble==null||dev_ble.size()<=4) {
									addDevice(device,scanRecord, rssi,m_tyep);
								}
							}
						}
					});
				}
			};


	/**
	 * Returns null for any record that is not 62 bytes long, and the scan callback does not add
	 * it. A JDY module needs bytes 5 and 6 to be E0 FF, bytes 11 and 12 to match values derived
	 * from bytes 20 and 19, and byte 13 to equal dev_VID. Byte 14 then picks the subtype, and
	 * unknown values fall back to JDY.
	 */
	public JDY_type dv_type(byte[] scanRecord){
		JDY_type m_type=null;
		if (scanRecord.length != 62) {
            return m_type;
		}
		// Byte arithmetic wraps: if byte 20 is 0xFF, adding one gives 0x00, and XOR with 0x11
		// gives 0x11, so byte 11 must be 0x11.
		byte checkByte11 = (byte) ((scanRecord[20] + 1) ^ 0x11);
		byte checkByte12 = (byte) ((scanRecord[19] + 1) ^ 0x22);
		boolean ib1_major = false;
		boolean ib1_minor = false;
		if ((scanRecord[52] == (byte) 0xFF) && (scanRecord[53] == (byte) 0xFF)) {
			ib1_major = true;
		}
		if ((scanRecord[54] == (byte) 0xFF) && (scanRecord[55] == (byte) 0xFF)) {
			ib1_minor = true;
		}

		if (scanRecord[5] == (byte) 0xe0 && scanRecord[6] == (byte) 0xFF
				&& scanRecord[11] == checkByte11 && scanRecord[12] == checkByte12
				&& dev_VID == scanRecord[13]) {
			// Built only for the log line: the VID, the subtype byte and two zero bytes.
			byte[] WriteBytes = new byte[] { scanRecord[13], scanRecord[14],0x00, 0x00 };
			LogUtil.d("out_1", "TC" + bytesToHexString1(WriteBytes));
			m_type = scanRecord[14] == (byte) 0xa0 ? JDY_type.JDY
					: scanRecord[14] == (byte) 0xa5 ? JDY_type.JDY_AMQ
					: scanRecord[14] == (byte) 0xb1 ? JDY_type.JDY_LED1
					: scanRecord[14] == (byte) 0xb2 ? JDY_type.JDY_LED2
					: scanRecord[14] == (byte) 0xc4 ? JDY_type.JDY_KG
					: scanRecord[14] == (byte) 0xc5 ? JDY_type.JDY_KG1
					: JDY_type.JDY;
		} else if (scanRecord[44] == 0x10 && scanRecord[45] == 0x16 && ( ib1_major || ib1_minor ) ){
			m_type = JDY_type.sensor_temp;
		} else if (scanRecord[44] == 0x10 && scanRecord[45] == 0x16) {
			// Byte 57 selects the sensor kind; values outside E0 to E9 are treated as iBeacon.
			m_type = scanRecord[57] == (byte) 0xE0 ? JDY_type.JDY_iBeacon
					: scanRecord[57] == (byte) 0xE1 ? JDY_type.sensor_temp
					: scanRecord[57] == (byte) 0xE2 ? JDY_type.sensor_humid
					: scanRecord[57] == (byte) 0xE3 ? JDY_type.sensor_temp_humid
					: scanRecord[57] == (byte) 0xE4 ? JDY_type.sensor_fanxiangji
					: scanRecord[57] == (byte) 0xE5 ? JDY_type.sensor_zhilanshuibiao
					: scanRecord[57] == (byte) 0xE6 ? JDY_type.sensor_dianyabiao
					: scanRecord[57] == (byte) 0xE7 ? JDY_type.sensor_dianliu
					: scanRecord[57] == (byte) 0xE8 ? JDY_type.sensor_zhonglian
					: scanRecord[57] == (byte) 0xE9 ? JDY_type.sensor_pm2_5 : JDY_type.JDY_iBeacon;
		}else{
			m_type = JDY_type.UNKW ;
		}
		return m_type;
	}

	/**
	 * Affects only records classified afterwards; devices already listed stay.
	 */
	public void set_vid(byte vid){
		dev_VID=vid;
	}

	/**
	 * Passing true clears the list, keeping the connected device, and starts scanning; false stops
	 * the scan. Stopping needs the same callback object that started it, which is why both calls
	 * use mLeScanCallback.
	 */
	public void scan_jdy_ble( Boolean p){
		notifyDataSetChanged();
		 if (p) {
			clear();
			apter.startLeScan(mLeScanCallback);
        } else {
            apter.stopLeScan(mLeScanCallback);
        }
	}

    class ViewHolder {
        TextView tv_devName;
        TextView tv_devAddress;
        TextView tv_deviceInfo;
        CheckBox cb_option;
        TextView tv_test;
    }

	/**
	 * Reports the result of a connect request; getView uses it to set the row's checkbox to match.
	 */
	public interface ConnectInterface{
		void onSuccess();
		void onFail();
	}

	/**
	 * Formats each byte as a space and two upper-case hex digits, treating the byte as unsigned:
	 * {0x88, 0xA0, 0x00, 0x00} gives " 88 A0 00 00".
	 */
	private String bytesToHexString1(byte[] src) {
		final StringBuilder stringBuilder = new StringBuilder(src.length);
		for (byte byteChar : src)
			stringBuilder.append(String.format(" %02X", byteChar));
		return stringBuilder.toString();
	}
}
