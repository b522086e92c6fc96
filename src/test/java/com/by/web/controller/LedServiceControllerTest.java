/*
 * Tests the SWSB frame layer that LedServiceController exposes as JSON strings. Frames the
 * controller builds are checked by decoding them with `SWSBAnalysisReadRule` into `SWSBData`, and
 * sign replies are built with `LedSign.reply`. Every reply needs "ret" equal to "0" before its
 * "data" is read. Frames tied to a key are read with an `SWSBData` built from the same `KEY`.
 */
package com.by.web.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bluetooth.led.R;
import com.bluetooth.led.activity.SplashActivity;
import com.bluetooth.led.util.MyConstant;
import com.bluetooth.led.util.Tools;
import com.by.world.utils.led.SWSBAnalysisReadRule;
import com.by.world.utils.led.SWSBAnalysisSendRule;
import com.by.world.utils.led.SWSBData;
import com.by.world.utils.led.SWSBUnpacking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import standin.ledsign.LedSign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The in-process SWSB protocol layer, started as the app starts it (the splash makes the folders
 * and copies the firmware file).
 */
@RunWith(RobolectricTestRunner.class)
public class LedServiceControllerTest {
    /**
     * Sixteen comma-separated numbers, in the same form as the `handshakeKey` that
     * `resultDecipher` returns.
     */
    private static final String KEY = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16";

    @Before
    public void startApp() {
        // The firmware test needs the file at `TEMP_DIR` + "21.Ebin" that this setup leaves in
        // place.
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** The command byte SWSBAnalysisReadRule reads from an app frame. */
    private static int command(String hex) {
        SWSBData swsb = new SWSBData();
        new SWSBAnalysisReadRule().ReadData(swsb.HexStr2Bytes(hex), swsb);
        // App command frames are expected to be pack type 1; data packets are type 3 and the stop
        // frame is type 2.
        assertEquals(1, swsb.PackType);
        return swsb.ret;
    }

    private static JSONObject data(String reply) {
        JSONObject json = JSON.parseObject(reply);
        // The whole reply is the assertion message, so a failing code shows what came back.
        assertEquals(reply, "0", json.getString("ret"));
        return json.getJSONObject("data");
    }

    /** Reads a frame back as the app reads a sign's frame; returns the decoded bytes. */
    private static byte[] read(String hex, SWSBData into) {
        byte[] frame = into.HexStr2Bytes(hex);
        // A null result from `ReadData` means the frame was refused, as
        // `readDataRefusesBrokenFrames` shows.
        assertNotNull(hex, new SWSBAnalysisReadRule().ReadData(frame, into));
        return frame;
    }

    /** Reassembles the 32-byte header and the pages carried by sendText's packets. */
    private static byte[] dotMatrix(String text) {
        JSONObject data = data(LedServiceController.sendText(text, KEY));
        assertNotNull(data.getString("connectDianZhen"));
        JSONArray packets = data.getJSONArray("dataArr");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < packets.size(); i++) {
            SWSBData swsb = new SWSBData(KEY);
            byte[] frame = read(packets.getString(i), swsb);
            // Packets must come as type 3, numbered from 1 in list order.
            assertEquals(3, swsb.PackType);
            assertEquals(i + 1, swsb.PackNum);
            // Each packet adds `ThirdProtocolLength` minus 16 bytes, starting at byte 42 of its
            // frame.
            out.write(frame, 42, swsb.ThirdProtocolLength - 16);
        }
        return out.toByteArray();
    }

    /** A sign's reply frame as hex: the connect reply carries the key, the query reply the screen. */
    private static String signReply(int command, int... data) {
        // The command goes in byte 0, byte 1 stays zero, and the data starts at byte 2.
        byte[] payload = new byte[data.length + 2];
        payload[0] = (byte) command;
        for (int i = 0; i < data.length; i++) {
            payload[i + 2] = (byte) data[i];
        }
        return new SWSBData().Byte2hex(LedSign.reply(1, payload));
    }

    private static String queryReply(int firmware) {
        // As asserted later, data byte 1 (38) is read as SizeY, byte 7 (100) as BatLevel, and byte
        // 13 as FW_Ver.
        return signReply(0x01, 128, 38, 0, 16, 1, 0, 0, 100, 1, 1, 0, 0, 0, firmware, 1, 0);
    }

    private static int lit(byte[] matrix) {
        int count = 0;
        // Skips the 32-byte header and counts set bits in the pages only.
        for (int i = 32; i < matrix.length; i++) {
            count += Integer.bitCount(matrix[i] & 0xFF);
        }
        return count;
    }

    @Test
    public void sendTextPacksTheRenderedTextIntoPages() {
        byte[] i = dotMatrix("I");
        byte[] w = dotMatrix("w");
        byte[] longer = dotMatrix("HELLO WORLD");

        // The header has 0xBB at byte 0, 0xCC at byte 16, and the page count at byte 23: "I" gives
        // 1 page of 608 bytes, and "HELLO WORLD" gives 4, for 32 + 2432 bytes.
        assertEquals((byte) 0xBB, i[0]);
        assertEquals((byte) 0xCC, i[16]);
        assertEquals(1, i[23]);
        assertEquals(32 + 608, i.length);
        assertTrue(lit(i) > 20);
        assertTrue("W is wider than I", lit(w) > lit(i));
        assertNotEquals(Arrays.toString(i), Arrays.toString(w));
        assertEquals(4, longer[23]);
        assertEquals(32 + 4 * 608, longer.length);
        // upper-cased before drawing: "w" renders as "W"
        assertArrayEquals(dotMatrix("W"), w);
    }

    @Test
    public void getRequestMesGivesTheConnectFrame() {
        // The connect frame carries command 0x20, the same command `signReply` uses for the sign's
        // connect reply.
        assertEquals(0x20, command(data(LedServiceController.getRequestMes()).getString("screenConnect")));
    }

    @Test
    public void resultDecipherTurnsTheSignsConnectReplyIntoKeyAndCommands() {
        // Before the handshake there is no key, so an empty one is passed; the 16 data bytes come
        // back as the key.
        JSONObject data = data(LedServiceController.resultDecipher(
                signReply(0x20, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -6), "screenConnect", ""));
        assertEquals("9,8,7,6,5,4,3,2,1,0,-1,-2,-3,-4,-5,-6", data.getString("handshakeKey"));
        String[] commands = {"screenOn", "screenOFF", "disconnect", "enterSysUpdate",
                "screenTestMode", "sysReboot", "queryScreen"};
        int[] codes = {0x02, 0x03, 0x1E, 0x21, 0x3C, 0x22, 0x01};
        for (int c = 0; c < codes.length; c++) {
            assertEquals(commands[c], codes[c], command(data.getString(commands[c])));
        }
        SWSBData stop = new SWSBData();
        read(data.getString("stopConnectDianZhenOrSysUpdate"), stop);
        // The stop frame is type 2, so it is read directly rather than through `command()`.
        assertEquals(2, stop.PackType);
    }

    @Test
    public void resultDecipherReadsTheScreenParameters() {
        JSONObject data = data(LedServiceController.resultDecipher(queryReply(21), "queryScreen", KEY));
        assertEquals(38, data.getIntValue("SizeY"));
        assertEquals(21, data.getIntValue("FW_Ver"));
        assertEquals(100, data.getIntValue("BatLevel"));
    }

    @Test
    public void resultDecipherFailsWithCode10WithoutData() {
        // A null reply gives ret "10".
        assertEquals("10", JSON.parseObject(LedServiceController.resultDecipher(null, "screenConnect", "")).getString("ret"));
    }

    @Test
    public void firmwareUpdatePacksTheFirmwareFile() {
        File firmware = new File(MyConstant.TEMP_DIR + "21.Ebin");
        assertEquals(1000, firmware.length());

        // Version "20" is below the file's 21, so an update is offered.
        JSONObject older = JSON.parseObject(LedServiceController.firmwareUpdate("20", KEY));
        assertEquals("发现新版本", older.getString("message"));
        JSONObject data = older.getJSONObject("data");
        assertEquals("21", data.getString("newFWVer"));
        // 1000 bytes in 256-byte pieces makes 4 packets; the last holds 232 bytes but still
        // reports a length of 256 + 16.
        assertEquals(4, data.getJSONArray("dataArr").size());
        for (int i = 0; i < 4; i++) {
            SWSBData swsb = new SWSBData(KEY);
            byte[] packet = read(data.getJSONArray("dataArr").getString(i), swsb);
            assertEquals(256 + 16, swsb.ThirdProtocolLength);
            assertEquals(i + 1, swsb.PackNum);
            if (i == 0) {
                // The first packet's byte 42 equals 21, the version in the file name.
                assertEquals(21, packet[42]);
            }
        }
        read(data.getString("connectSysUpdate"), new SWSBData(KEY));

        // Equal ("21"), null and non-numeric ("1-2") versions all give the no-new-version message.
        for (String version : new String[]{"21", null, "1-2"}) {
            String same = JSON.parseObject(LedServiceController.firmwareUpdate(version, KEY)).getString("message");
            assertEquals(version, RuntimeEnvironment.getApplication().getString(R.string.firmware_no_have_new_version_and_continue_update), same);
        }
    }

    @Test
    public void readDataRefusesBrokenFrames() {
        SWSBData swsb = new SWSBData();
        byte[] good = swsb.HexStr2Bytes(queryReply(20));
        // Fifteen bytes are too short to be read.
        assertNull("short", new SWSBAnalysisReadRule().ReadData(Arrays.copyOf(good, 15), new SWSBData()));

        byte[] header = good.clone();
        header[1] = 0x54;
        assertNull("header", new SWSBAnalysisReadRule().ReadData(header, new SWSBData()));

        byte[] outer = good.clone();
        // Changing the last byte breaks the outer checksum.
        outer[outer.length - 1]++;
        assertNull("outer sum", new SWSBAnalysisReadRule().ReadData(outer, new SWSBData()));

        byte[] inner = good.clone();
        inner[30]++;
        // Changing byte 30 alone would also break the outer checksum; raising the second-to-last
        // byte too leaves only the inner checksum wrong.
        inner[inner.length - 2]++; // keeps the outer sum right
        assertNull("inner sum", new SWSBAnalysisReadRule().ReadData(inner, new SWSBData()));
    }

    @Test
    public void afterTheHandshakeASignsReplyIsReadDecrypted() {
        SWSBData swsb = new SWSBData(KEY);
        // With the random key marked as set, the reply is read using `KEY`, and the 0x02 reply
        // sets `isScreenOn`.
        swsb.isSetRandomKey = true;
        assertNotNull(new SWSBAnalysisReadRule().ReadData(swsb.HexStr2Bytes(signReply(0x02)), swsb));
        assertTrue(swsb.isScreenOn);
    }

    @Test
    public void aDataPacketAfterTheLastOneIsBuiltEmpty() {
        SWSBData swsb = new SWSBData(KEY);
        new SWSBUnpacking().Unpacking2(new byte[100], swsb);
        swsb.PackType = 3;
        SWSBAnalysisSendRule rule = new SWSBAnalysisSendRule();
        // The first send carries all 100 bytes, giving a 147-byte frame: 31 + 100 + 16.
        assertEquals(100 + 16, read(swsb.Byte2hex(rule.SendData(swsb)), new SWSBData(KEY)).length - 31);
        // A second send after the last packet yields a bare 31-byte frame.
        assertEquals(31, read(swsb.Byte2hex(rule.SendData(swsb)), new SWSBData(KEY)).length);
    }

    @Test
    public void chineseTextPicksTheChineseFont() {
        // Text containing a Chinese character gets the Song font, Latin text gets the other, and
        // "中" still renders more than 20 lit dots.
        assertEquals("fonts/cn_song.ttf", Tools.getAppDefaultFont("LED灯"));
        assertEquals("fonts/FSElliotPro_Regular.ttf", Tools.getAppDefaultFont("LED"));
        assertTrue(lit(dotMatrix("中")) > 20);
    }
}
