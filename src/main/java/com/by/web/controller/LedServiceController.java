/*
 * Builds hex-encoded packet lists for an LED screen protocol and decodes the screen's replies,
 * returning each result as a RetStruct JSON string. getRequestMes gives the first handshake order.
 * resultDecipher, given a "screenConnect" reply, turns the reply's Random values into a
 * comma-joined handshakeKey and uses it to build the command packets. sendText and firmwareUpdate
 * take a HandshakeKey, turn text or a firmware file into rows, and serialise each row with
 * SWSBAnalysisSendRule into the dataArr list. getRequestMes, sendText and resultDecipher turn
 * exceptions into code 10, while firmwareUpdate has no catch.
 */
package com.by.web.controller;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bluetooth.led.MyApplication;
import com.bluetooth.led.R;
import com.bluetooth.led.util.MyConstant;
import com.bluetooth.led.util.PrefereUtil;
import com.bluetooth.led.util.RegexManager;
import com.by.world.utils.MgException;
import com.by.world.utils.RetStruct;
import com.by.world.utils.led.SWSBAnalysisReadRule;
import com.by.world.utils.led.SWSBAnalysisSendRule;
import com.by.world.utils.led.SWSBData;
import com.by.world.utils.led.SWSBUnpacking;
import com.by.world.utils.pics.IMGMAIN;
import com.by.world.utils.pics.StringToPicture;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class LedServiceController
{
	
	/**获取设备第一次握手数据包
	 * @return
	 */
	public static String getRequestMes(){
		// On success, data.screenConnect holds the handshake order. Any exception gives code 10
		// instead.
		try {
			JSONObject jsondata = new JSONObject ();
			SWSBData.getSwsbData ();
			jsondata.put ("screenConnect", SWSBData.connectOrder ());
			return new RetStruct ("获取设备第一次握手数据包成功", "data", jsondata).toString ();
		} catch (Exception e) {
			e.printStackTrace ();
			return new RetStruct (10, "获取设备第一次握手数据包失败").toString ();
		}
	}
	
	/**发送文本
	 * @return
	 */
	public static String sendText(String text,String HandshakeKey){

		try {
			byte[] data;

			SWSBData swsbdata = new SWSBData (HandshakeKey);

			// A saved PackMaxLong preference overrides the default, which is this instance's
			// PackMixLong field. The value sets the length of the reused packet row allocated
			// further down.
			int PackMaxLong = PrefereUtil.getInt(PrefereUtil.PackMaxLong, swsbdata.PackMixLong);
			swsbdata.PackMaxLong = PackMaxLong ;

			JSONArray jsonArray = new JSONArray ();
			SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule ();

			// The rendered text's "page" and "time_num" entries are passed to dzPacH, which
			// returns the payload bytes framed below.
			JSONObject textImage = StringToPicture.createTextImage(text);
			
			//生成图片
			IMGMAIN imgMain = new IMGMAIN ();
			
			SWSBUnpacking unpacker = new SWSBUnpacking ();
			data = IMGMAIN.dzPacH (imgMain, textImage.getInteger("page"), textImage.getLong("time_num"));
			
			// The array holds a 32-byte header in bytes 0 to 31 followed by the payload from index
			// 32, so its length is always data.length + 32.
			byte[] xg_data = new byte[data.length + 32];
			
			// Of bytes 0 to 16, only 0 and 16 get non-zero values, and the rest are 0.
			for (int i = 0; i < 17; i++) {
				// 0-15 字节为bgm0-bgm9
				if (i == 0) {
					xg_data[i] = (byte) 0xBB;
				} else if (i == 16) {
					xg_data[i] = (byte) 0xCC;
				} else {
					xg_data[i] = 0;
				}
			}
			// IndexType 为1
			// 17 字节 默认为 AA
			xg_data[17] = (byte) 0xAA;
			
			// Count 为 0
			// 18-20byte /默认为按照连续索引，前面三个字节写0
			xg_data[18] = 0x00;
			xg_data[19] = 0x00;
			xg_data[20] = 0x00;

			// RGB-interval 为 0x20
			// 21byte HEX格式数据，当IndexType = 1 时，表示索引间隔 默认为 0x20
			xg_data[21] = 0x20;
			// RGB-LEN 为 0x40
			// 22byte HEX格式数据，当IndexType = 1 时，表示索引长度 默认为 64
			xg_data[22] = 0x40;
			// PagesNum 有几页固定是几页
			// 23byte 页数
			int page = data.length / IMGMAIN.PAGE_BYTES;
			// Rounds up to whole pages and never gives 0. With a page size of 512, 1000 bytes give
			// 1 + 1 = 2 pages, 1024 bytes give exactly 2, and 0 bytes give 1.
			if (page == 0 || data.length % IMGMAIN.PAGE_BYTES > 0) {
				page = page + 1;
			}
			System.out.println("页数＝＝＝"+page);
			// The count is stored in one byte, so only values up to 255 keep their numeric value.
			xg_data[23] = (byte) page;
			// PackType
			// 24byte
			// 0--传输DZBin（连接点阵） 1--传输SysBin（系统升级） 2--传输字库文件 3－－文本显示
			xg_data[24] = (byte) 0x02;
			// PageMode
			// 25byte
			// 0x00--连续模式，显示完自停 0x01--连续循环模式 0x02--暂留模式、翻页模式 0x40---进入亮屏计时模式,亮屏
			// 0xff--息屏模式计时模式息(息屏-Delay)
			xg_data[25] = (byte) 0x00;
			// DataType
			// 26byte
			xg_data[26] = SWSBAnalysisSendRule.IntToByte(14)[3];
			// 27byte
			xg_data[27] = SWSBAnalysisSendRule.IntToByte(14)[2];

			// 28byte
			xg_data[28] = (byte) 0x00;
			// 29byte
			xg_data[29] = (byte) 0x00;

			// len
			// 长度 不包括bgm0-bgm9
			// 30byte
			xg_data[30] = SWSBAnalysisSendRule.IntToByte(data.length)[3];
			// 31byte
			xg_data[31] = SWSBAnalysisSendRule.IntToByte(data.length)[2];
			// 从index 为32开始赋值
			for (int i = 0; i < data.length; i++) {
				xg_data[i + 32] = data[i];
			}
			System.out.println("xg_data=====" + xg_data.length);
			// connectDianZhen is built after Unpacking2 but before PackType is set to 3, so it
			// reads swsbdata as Unpacking2 left it.
			unpacker.Unpacking2(xg_data, swsbdata);
			JSONObject data_c = new JSONObject ();
			// 获取连接点阵的数据包
			data_c.put ("connectDianZhen", SWSBData.connectDianZhen (swsbdata));
			swsbdata.PackType = 3;
			// 点阵每一包数据拆包
			byte[][] dz_data = swsbdata.UnPackingMatrixFirmwareData;
			// Each row of dz_data is copied into one reused row of length PackMaxLong, PackNum is
			// set 1-based, and SendData serialises that row. The hex string is appended, so
			// dataArr keeps row order. A row longer than PackMaxLong throws
			// ArrayIndexOutOfBoundsException, which gives code 10.
			swsbdata.UnPackingMatrixFirmwareData = new byte[1][swsbdata.PackMaxLong];
			for (int i = 0; dz_data.length > i; i++) {
				for (int j = 0; dz_data[i].length > j; j++) {
					swsbdata.UnPackingMatrixFirmwareData[0][j] = dz_data[i][j];
				}
				swsbdata.PackNum = i + 1;
				byte[] testdata = sendrule.SendData (swsbdata);
				String senddata = swsbdata.Byte2hex (testdata);
				jsonArray.add (senddata);
			}
			data_c.put ("dataArr", jsonArray);
			System.out.println(data_c.toString());
			return new RetStruct ("获取成功", "data", data_c).toString ();
		} catch (Exception e) {
			e.printStackTrace ();
			return new RetStruct (10, "失败").toString ();
		}
	}

	/**
	 * The latest firmware number is used both to compare against FW_Ver and to name the file
	 * TEMP_DIR + number + ".Ebin". It is public and not final.
	 */
	public static int newFirmwareVersion = 21;
	/**
	 *  升级固件
	 * @param FW_Ver  固件版本
	 * @param HandshakeKey 握手
	 * @return
	 */
	public static String firmwareUpdate(String FW_Ver,String HandshakeKey){
		boolean isVerison = true;//是否有新版本 // true 为 是
		JSONObject jsondata = new JSONObject ();
		JSONArray jsonArray = new JSONArray ();
		SWSBData swsbdata = new SWSBData (HandshakeKey);

		// isVerison stays true only when FW_Ver parses as an int below newFirmwareVersion and the
		// firmware file exists. Empty, equal, higher or non-numeric input clears it.
		if (TextUtils.isEmpty(FW_Ver) || FW_Ver.equals(String.valueOf(newFirmwareVersion))){
			isVerison = false;
		}

		// The second test strips one leading minus sign, so "-3" can pass if isNum accepts "3". It
		// then parses as -3, below the current version. Integer.valueOf throws
		// NumberFormatException outside int range, and with no catch here that exception reaches
		// the caller.
		if (RegexManager.isNum(FW_Ver) || (FW_Ver != null && RegexManager.isNum(FW_Ver.replaceFirst("^-","")))){
			int FW_Ver_Int = Integer.valueOf(FW_Ver);
			if (FW_Ver_Int >= newFirmwareVersion) {
				isVerison = false;
			}
		}else {
			isVerison = false;
		}

		String path = MyConstant.TEMP_DIR+newFirmwareVersion+".Ebin";// 固件文件
		
		// A missing file only clears the flag. The packets are still built from the same path.
		if(!new File (path).exists()) {
			isVerison = false;
		}

		SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule ();
		File file = new File (path);
		SWSBUnpacking.Unpacking (file, swsbdata);
		// 点阵每一包数据拆包
		swsbdata.PackType = 3;
		swsbdata.DataType = 2;
		byte[][] dz_data = swsbdata.UnPackingMatrixFirmwareData;
		// Same single-row reuse and 1-based PackNum as in sendText, with the row sized to
		// PackMaxLong_256.
		swsbdata.UnPackingMatrixFirmwareData = new byte[1][swsbdata.PackMaxLong_256];//256
		for (int i = 0; dz_data.length > i; i++) {
			for (int j = 0; dz_data[i].length > j; j++) {
				swsbdata.UnPackingMatrixFirmwareData[0][j] = dz_data[i][j];
			}
			swsbdata.PackNum = i + 1;

			byte[] testdata = sendrule.SendData (swsbdata);
			String senddata = swsbdata.Byte2hex (testdata);

			jsonArray.add (senddata);
		}
		// connectSysUpdate is built after the loop, so it sees the PackType 3 and DataType 2 set
		// above.
		jsondata.put ("dataArr", jsonArray);
		jsondata.put ("newFWVer", newFirmwareVersion + "");
		jsondata.put ("connectSysUpdate", SWSBData.connectSysUpdate(swsbdata));
		
		// Both returns carry the same data. Only the message differs: "new version found", or the
		// string resource saying there is no new version and the update may continue.
		if(isVerison) {
			return new RetStruct ("发现新版本", "data", jsondata).toString ();
		}
		return new RetStruct (MyApplication.applicationContext.getString(R.string.firmware_no_have_new_version_and_continue_update), "data", jsondata).toString ();
	}

	/**
	 * 根据 func 解析设备返回的数据
	 */
	public static String resultDecipher(String data,String func,String HandshakeKey) {
		try {
			// Spaces are removed so that hex written as "AA BB" parses as "AABB". Blank or null
			// data is passed on unchanged.
			if (StringUtils.isNotBlank (data)) {
				data = data.replaceAll (" ", "");
			}

			System.out.println("解密接受到数据 data="+data+"\n  func = "+func+" \n HandshakeKey = "+HandshakeKey);
			SWSBData swsbdata = new SWSBData (HandshakeKey);

			System.out.println (data);
			JSONObject jsondata = new JSONObject ();
			// func is matched case-insensitively. A null or unknown func, or a branch with no
			// code, returns success with an empty data object.
			if ("screenConnect".equalsIgnoreCase(func)) {
				swsbdata.PackType = 1;
				SWSBAnalysisReadRule readRule = new SWSBAnalysisReadRule ();
				readRule.ReadData (swsbdata.HexStr2Bytes (data), swsbdata);
				String randomStr = "";
				int[] randomArr = swsbdata.Random;
				for (int i : randomArr) {
					randomStr = randomStr + i +",";
				}
				// The Random values are joined with commas and the trailing comma is cut, so [3,
				// 17, 250] becomes "3,17,250". An empty array leaves "", lastIndexOf gives -1,
				// substring throws, and the result is code 10.
				jsondata.put ("handshakeKey",randomStr.substring(0,randomStr.lastIndexOf(",")));
				// Every command below is built from the key string just stored, so all of them
				// share the key from this reply.
				jsondata.put ("screenOn", SWSBData.screenOn (jsondata.getString ("handshakeKey")));
				jsondata.put ("screenOFF", SWSBData.screenOFF (jsondata.getString ("handshakeKey")));
				jsondata.put ("disconnect", SWSBData.disconnect (jsondata.getString ("handshakeKey")));
				jsondata.put ("enterSysUpdate", SWSBData.enterSysUpdate (jsondata.getString ("handshakeKey")));
				jsondata.put ("stopConnectDianZhenOrSysUpdate", SWSBData.stopConnectDianZhenOrSysUpdate (jsondata.getString ("handshakeKey")));
				jsondata.put ("screenTestMode", SWSBData.screenTestMode (jsondata.getString ("handshakeKey")));
				jsondata.put ("sysReboot", SWSBData.sysReboot (jsondata.getString ("handshakeKey")));
				jsondata.put ("queryScreen", SWSBData.queryScreen (jsondata.getString ("handshakeKey")));
			} else if ("screenOFF".equalsIgnoreCase(func) || "screenOn".equalsIgnoreCase(func)) {
					swsbdata.PackType = 1;
					// isSetRandomKey is set before ReadData parses the reply. The parsed result is
					// only printed, and the returned data stays empty.
					swsbdata.isSetRandomKey = true;
					SWSBAnalysisReadRule readRule = new SWSBAnalysisReadRule ();
					readRule.ReadData (swsbdata.HexStr2Bytes (data), swsbdata);
					System.out.println(swsbdata);
			} else if ("screenTestMode".equalsIgnoreCase(func)) {
					
					
			} else if ("connectDianZhen".equalsIgnoreCase(func)) {
					swsbdata.PackType = 3;
					SWSBAnalysisReadRule readRule = new SWSBAnalysisReadRule ();
					readRule.ReadData (swsbdata.HexStr2Bytes (data), swsbdata);
					// The parse result in swsbdata.ret is only logged. The caller receives an
					// empty data object.
					System.out.println("点阵 reult = " + swsbdata.ret);
			} else if ("dianZhenNormal".equalsIgnoreCase(func)) {
					
			} else if ("enterSysUpdate".equalsIgnoreCase(func)) {
					// 进入系统升级模式
			} else if ("enterScreenConnect".equalsIgnoreCase(func)) {
					// 进入点阵连接模式
			} else if ("connectSysUpdate".equalsIgnoreCase(func)) {
					
			} else if ("sysUpdateNormal".equalsIgnoreCase(func)) {
					
			} else if ("stopConnectDianZhenOrSysUpdate".equalsIgnoreCase(func)) {
					
			} else if ("queryScreen".equalsIgnoreCase(func)) {
					// 获取设备信息 
					swsbdata.PackType = 1;
					SWSBAnalysisReadRule readRule = new SWSBAnalysisReadRule ();
					readRule.ReadData (swsbdata.HexStr2Bytes (data), swsbdata);
					// These values are read from swsbdata after ReadData has filled it from the
					// reply.
					jsondata.put ("SizeX", swsbdata.SizeX);
					jsondata.put ("SizeY", swsbdata.SizeY);
					jsondata.put ("MsgDataSize", swsbdata.MsgDataSize);
					jsondata.put ("LEDType", swsbdata.LEDType);
					jsondata.put ("GrayLevel", swsbdata.GrayLevel);
					jsondata.put ("ArrayType", swsbdata.ArrayType);
					jsondata.put ("BatLevel", swsbdata.BatLevel);
					jsondata.put ("RL", swsbdata.RL);
					jsondata.put ("HW_Ver", swsbdata.HW_Ver);
					jsondata.put ("FW_Ver", swsbdata.FW_Ver);
			}
			
			System.out.println("解密数据 ＝＝ "+jsondata.toString());
			
			return new RetStruct ("解密成功", "data", jsondata).toString ();
		} catch (MgException me) {
			// MgException gets only its message printed rather than a stack trace. Both catch
			// branches return code 10.
			System.out.println (me.getMessage ());
			return new RetStruct (10, "失败").toString ();
		} catch (Exception e) {
			e.printStackTrace ();
			return new RetStruct (10, "失败").toString ();
		}
	}
	
	
}
