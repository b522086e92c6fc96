/*
 * Builds hex command strings for an LED controller link and decodes received packets. Each command
 * builder creates or takes an SWSBData, sets PackType, one or more is-flags and any fields that
 * command needs, then passes the object to SWSBAnalysisSendRule.SendData and turns the returned
 * bytes into hex with Byte2hex. The hex is returned bare or wrapped in a RetStruct string.
 * SWSBData itself is a mutable bag of protocol fields, command codes and state flags that SendData
 * reads, so every assignment must come before the SendData call. testjiemi and testreadjiemi go
 * the other way: they take a hex packet and run every byte after the first ten through
 * SWSBEncryptionAlgorithm.Algorithm, keyed by the bytes of HandshakeKey.
 */
package com.by.world.utils.led;

import com.by.world.utils.MgException;
import com.by.world.utils.RetStruct;

import org.apache.commons.lang.StringUtils;

/**
 * 数据类 存放基本数据
 *
 */
public class SWSBData {

    /**
     * Lowercase nibble-to-character table, read only by bytesToHexFun2; each index is a value from
     * 0 to 15.
     */
    private static final char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Keeps every field at its declared default, so Random stays a 16-element array of zeros.
     */
    public SWSBData() {
    }

    /**
     * The argument is not stored in HandshakeKey; it is parsed as a comma-separated list of
     * integers into Random, so "1,2,3" gives Random = {1, 2, 3}.
     */
    public SWSBData(String randomStr) {
        // Null, empty or whitespace-only input skips parsing and leaves the default 16 zeros in
        // Random.
        if (StringUtils.isNotBlank(randomStr)) {
            String[] strArr = randomStr.split(",");
            int[] random = new int[strArr.length];
            for (int i = 0; i < strArr.length; i++) {
                // Pieces are parsed without trimming, so input such as "1, 2" or "1,,2" throws
                // NumberFormatException out of the constructor.
                random[i] = Integer.parseInt(strArr[i]);
            }
            // The new array's length follows the input, not the default 16, so code that reads
            // Random must not assume 16 entries.
            this.Random = random;
        }
    }

    /**
     * Uses the platform default charset, so a key with non-ASCII characters can turn into more
     * bytes than characters, and the result depends on that charset.
     */
    public static byte[] SumStrAscii(String str) {
        return str.getBytes();
    }

    public int timeNumTemp = 1500;//定义时钟 用于处理发包延迟
    public int timeNumTempUpSys = 10000;//定义时钟 用于处理固件升级延迟

    public int WriteBytesMixSize = 20; //蓝牙单次写入长度最小
    public int WriteBytesMixTime = 20; //蓝牙单次写入间隔

    /**
     * 0x1000 is 4096 bytes.
     */
    public int PackMaxLong = 0x1000;//最大包长
    public int PackMixLong = 0x1000;//单包最小
    /**
     * 0x100 is 256 bytes, one sixteenth of PackMaxLong.
     */
    public int PackMaxLong_256 = 0x100;//sysupdate升级时，最大包长

    /**
     * Neither constructor changes this field, so testjiemi and testreadjiemi both derive their key
     * bytes from this default value.
     */
    public String HandshakeKey = "YOUR_HANDSHAKE_KEY";//默认key

    public int ProtocolVersion = 0x0A;//协议版本
    public int SecondProtocolLength = 0x14;//蓝牙第二层协议地，后面包含 20字节 包里长度
    public int ProtocolSum = 0x0;//累加和
    public int MissionNum = 0x0;//任务号

    /**
     * Command builders set 1 for ordinary commands and 2 for the connect and stop-connect
     * commands.
     */
    public byte PackType = 0x01;//1包A 2包B 3包C

    //包A专有
    public int PackTotal = 0x1;//总分包
    public int PackNum = 0x1;//当前包号
    public int ThirdProtocolLength = 0x1;//数据长度

    //包B专有
    public int SecondProtocolSum = 0x0;//累加和
    public int SL = 0x1;// 使能频率
    public int SleepTime_S = 0x0;//间隔时间
    public int Tmode = 0x0;//模式
    /**
     * 0x012C is 300; screenTestMode overwrites it with 20.
     */
    public int Tspeed = 0x012C;//速度
    /**
     * Twelve zeros by default; musicMode and EffectMode never fill it before calling SendData.
     */
    public int[] SpectrumData = new int[12];

    //包C专有
    public int RanksN = 0x1;//列数
    public int RanksL = 0x1;//行数
    public int RanksM = 0x0;//模式
    public int PointsRowsX = 0;// 单点坐标X
    public int PointsRanksY = 0;//单点坐标Y
    public int PointsRanksM = 0;//单点绘图模式
    /**
     * Three entries, all zero unless a caller sets them.
     */
    public int[] PointsData = new int[3];//单元板各点状态
    /**
     * Null until assigned; rankPaintMode assigns ten zeros before building its packet.
     */
    public int[] RowsData;

    //发送全显字库数据
    public byte[] MatrixFirmwareData;//发送全显字库数据
    public byte [][] UnPackingMatrixFirmwareData;//分割数据
    public byte [][] UnPackingMatrixFirmwareDataLast;//最后一包分割数据组
    /**
     * Boxed Boolean; sendNum sets it to true together with DevNum.
     */
    public Boolean isDevNum = false;//是否改变ID编号  true修改编号 否则修改字库数据
    public byte[]DevNum;
    public int MatrixFirmwareDataSum = 0;//二进制文件的字节总数
    public int SleepTime_R = 0;//数据间隔时间
    public int SizeX= 0;//长 这俩参数 相推知 宽
    public int SizeY= 0;//宽
    /**
     * 0x200 is 512.
     */
    public int MsgDataSize = 0x200;//红包文件时，个防在房字库数据的起始地址。

    //获取控制卡信息指令返回数据
    public int LEDType = 0;//led颜色
    public int GrayLevel = 0;//单色灰度等级
    public int ArrayType = 0;//二进制阵列方式
    public int BatLevel = 100;//电池电量 100
    public int RL = 0x0001;// 使能频率
    public int HW_Ver = 0x0000;//硬件版本号
    public int FW_Ver = 0x0000;//固件版本号
    public int Boot_Ver = 0x0000;//引导版本号
    /**
     * Replaced by the string constructor when it gets a non-blank argument; the builders that take
     * a key differ from the no-argument ones only in this field.
     */
    public int [] Random = new int[16];

    public int ret = 404;//检验长度和累加和
    /**
     * 以下是协议标识
     */
    
    public byte OperationOrder = 1;
    
    /**
     * connectDianZhen sets 1 and connectSysUpdate sets 2 before sending;
     * stopConnectDianZhenOrSysUpdate leaves the default 1.
     */
    public byte DataType = 1;
    /**
     * 用于判断蓝牙是否返回蓝牙数据功能，（并没有到达蓝牙的功能的数据）
     */
    public final byte QueryScreenParameter = 1;//查询屏参指令
    /**
     * These codes are final instance fields, not static, so they are read through an object, as in
     * swsbdata.Tmode_FullScreen.
     */
    public final byte ScreenOn = 2;//开屏指令
    public final byte sysReboot = 34;//固件重启指令
    public final byte ScreenOff = 3;//关屏指令
    public final byte GetScreenBrightness = 4;// 获取屏幕亮度指令获控制卡属性指令
    public final byte SetScreenBrightness = 5;// 设置屏幕亮度指令
    public final byte QueryBattle = 6;//查询电量指令
    public final byte SetAutoOffScreen = 7;//设置自动关屏时间
    public final byte QueryAutoOffScreen = 8;//查询自动关屏设置信息

    public final byte Disconnect = 30;//断开连接
    public final byte ViewStarMessage = 31;//星光数据
    public final byte ConnectOrder = 32;//连接指令
    /**
     * 0x21 is 33, which sits between ConnectOrder (32) and sysReboot (34).
     */
    public final byte FirmwareUpdate = 0x21;//固件升级指令


    public final byte ScreenTestMode = 60;//屏幕测试模式
    public final byte EffectMode = 61;//效果模式
    public final byte MusicMode = 62;//音乐模式
    public final byte RankPaintMode = 63;//单列/行点阵模式
    public final byte PointPaintMode = 64;//单点数据点阵模式

    /**
     * Codes to compare with the LEDType field; the values run 0, 1, 2, 3, 9, 12, 13, 23, 99 and
     * 123 rather than a dense range.
     */
    public final int LEDType_WhiteMonochrome = 0x0;//0：白色单色
    public final int LEDType_RedMonochrome = 0x1;//1：红色单色
    public final int LEDType_GreenMonochrome = 0x2;// 2：绿色单色
    public final int LEDType_BlueMonochrome = 0x3;//3：蓝色单色
    public final int LEDType_OtherMonochrome = 0x9;// 9：其他单色
    public final int LEDType_RedGreenDoubleColor = 0xC;//12：红绿双色
    public final int LEDType_RedBlueDoubleColor = 0xD;//13：红蓝双色
    public final int LEDType_GreenBlueDoubleColor = 0x17;//23：绿蓝双色
    public final int LEDType_OtherDoubleColor = 0x63;//99：其他双色(如灰黄、橙蓝)
    public final int LEDType_RGBTribleColor = 0x7B;//123：RGB三色

    /**
     * The codes jump from 4 to 8, so a GrayLevel value cannot be used as a table index.
     */
    public final int GrayLevel_ZeroGrayLevel = 0x0;//  0：无灰度，点阵电箱的灰度等级
    public final int GrayLevel_FourGrayLevel = 0x1;//  1：4阶灰度
    public final int GrayLevel_EightGrayLevel  = 0x2;// 2：8阶灰度
    public final int GrayLevel_SixteenGrayLevel = 0x3;// 3：16阶灰度
    public final int GrayLevel_ThirtyTwoGrayLevel = 0x4;// 4：32阶灰度
    public final int GrayLevel_SixtyFourGrayLevel = 0x8;// 8：64阶灰度
    public final int GrayLevel_HundredTwentyEightGrayLevel = 0x9;// 9：128阶灰度
    public final int GrayLevel_TwoHundredFiftySixGrayLevel = 0xA;// 10：256阶灰度

    public final byte ImplementState_Success = 0;//成功，所有指令
    /**
     * As a byte, -55 shows up as C9 in Byte2hex output; -54 and -53 show up as CA and CB.
     */
    public final byte ImplementState_Fail = -55;//失败，所有指令
    public final byte ImplementState_InvalidOrder = -54;//无效指令，所有指令
    public final byte ImplementState_LengthOutofRange = -53;//超出范围，文件和编号相关指令
    public final byte ImplementState_InvalidCommandCode = 0x0A;//0x0A无效命令码，自动关屏时间设置
    public final byte ImplementState_InvalidParameter = 0x0B;//0x0B无效参数，自动关屏时间设置


    /**
     * 0x0B is 11 and 0x0C is 12; 0 to 2 reuse the same meanings as the PointsRanksM codes.
     */
    public final int RanksM_Modify = 0;//变化 0变化,1清屏,2全灭
    public final int RanksM_CleanScreen = 1;// clscr 1清屏
    public final int RanksM_FullScreenAntiDisplay = 2;// rev 2全灭
    public final int RanksM_RankPaint = 0x0B;// 列
    public final int RanksM_RowPaint = 0x0C;// 行

    public int sysUpdateStatus = 0;//升级包发送状态


    public final int PointsRanksM_Modify = 0;//变化 0变化,1清屏,2全灭
    public final int PointsRanksM_CleanScreen = 1;// clscr 1清屏
    public final int PointsRanksM_FullScreenAntiDisplay = 2;// rev 2全灭

    public final int Tmode_All = 0;// 全屏
    public final int Tmode_Single = 1;// 单点
    public final int Tmode_FullScreen = 2;// 全亮\粉范

    public final int PointsData_Off = 0;//黑色
    public final int PointsData_On = 1;//白色

    /**
     * The builders assign the literals 1 and 2 to PackType instead of these constants, but the
     * values match.
     */
    public final byte PackType_A = 1;//包类型为电箱
    public final byte PackType_B = 2;//包类型为固件，字库，品牌
    public final byte PackType_C = 3;//包类型为点阵

    public byte EffectCount = 1;//全显效果总段数
    public int EffectSpace = 128;//全显效果间隔时间
    public byte ImplementState = 0; //执行状态
    public int SendingPackingNum = 0;//当前发送包数
    /**
     * 标识是否检测蓝牙发送数据，（并没有到达蓝牙的功能的数据）
     */
    public boolean isQueryScreen = false;//查询屏参指令
    /**
     * SendData reads these flags; each builder that makes a new object sets only one of them to
     * true, while the builders that take a caller's object only add a flag.
     */
    public boolean isScreenOn = false;//开屏指令
    public boolean isCreated = false;//生产模式
    /**
     * Boxed Byte; closeCreated sends 0 and openCreated sends 1 with isCreated set.
     */
    public Byte TestSW = (byte)0;

    public  boolean isSysReboot = false;//固件重启指令
    public boolean isScreenOff = false;//关屏指令
    public boolean isGetScreenBrightness = false;// 获取屏幕亮度指令
    public boolean isSetScreenBrightness = false;// 设置屏幕亮度指令
    public boolean isQueryBattle = false;//查询电量指令
    public boolean isSetAutoOffScreen = false;//设置自动关屏时间
    public boolean isQueryAutoOffScreen = false;//查询自动关屏设置信息

    public boolean isDisconnect = false;//断开连接
    public boolean isViewStarMessage = false;//星光数据
    public boolean isConnectOrder = false;//连接指令
    public boolean isFirmwareUpdate = false;//固件升级指令

    public boolean isScreenTestMode = false;//屏幕测试模式
    public boolean isEffectMode = false;//效果模式
    public boolean isMusicMode = false;//音乐模式
    public boolean isRankPaintMode = false;//单列/单行点阵模式
    public boolean isPointPaintMode = false;//单点数据点阵模式

    public boolean isSetRandomKey = false;//蓝牙设置随机密码
    public boolean isSendUnPackingOver = false;//发送分割包结束


    /**
     * Each byte becomes two uppercase hex digits, so {0x0A, (byte)0xFF} gives "0AFF" and an empty
     * array gives ""; a null array throws IllegalArgumentException.
     */
    public String Byte2hex(byte[] b) { // 二进制转字符串
        if (b == null) {

            throw new IllegalArgumentException(
                    "Argument b ( byte array ) is null! ");

        }
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // The & 0XFF mask stops sign extension: (byte)0xFF is -1, which would otherwise print
            // as "ffffffff".
            stmp = (Integer.toHexString(b[n] & 0XFF));
            // Pads single-digit values so each byte takes exactly two characters: 0x0A gives "a",
            // which becomes "0a".
            if (stmp.length() == 1)
            {hs = hs + "0" + stmp;}
            else{ hs = hs + stmp;}
        }
        return hs.toUpperCase();


    }
    /**
     * Reverses Byte2hex for input in either case; a null src throws NullPointerException at the
     * length call.
     */
    public byte[] HexStr2Bytes(String src) //十六进制字符串转字节数组
    {
        // Integer division drops a trailing odd character, so "ABC" yields one byte, 0xAB.
        byte[] destByte =  new byte[src.length()/2];
        for(int i=0,j=0;i<destByte.length;i++,j+=2)
        {
            byte high = (byte) (Character.digit(src.charAt(j), 16) & 0xff);
            byte low = (byte) (Character.digit(src.charAt(j+1), 16) & 0xff);
            // The high digit is shifted into the top nibble: for "1F", high = 1 and low = 15, so
            // (1 << 4) | 15 gives 0x1F.
            destByte[i] = (byte) (high << 4 | low);
        }
        return destByte;
    }




    /**
     * The argument goes to the string constructor, so it is parsed into Random as comma-separated
     * integers.
     */
    public static  SWSBData getSwsbData (String HandshakeKey) {//创建数据对象
        return new SWSBData(HandshakeKey);
    }
    public static  SWSBData getSwsbData () {//创建数据对象
        return new SWSBData();
    }



    /************************************************************************************/
    public static  String  screenOn(String HandshakeKey) { // 获取屏幕开启指令
        // Pattern shared by the key-taking builders: make a new object with Random parsed from the
        // argument, set PackType and one flag, build the bytes with SendData, and return them as
        // uppercase hex.
        try {
            System.out.println("开始获取屏幕开启指令");
            SWSBData swsbdata = new SWSBData(HandshakeKey);
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isScreenOn = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is only printed; callers receive an MgException with code 10
            // and this message.
            throw new MgException(10, "获取屏幕开启指令异常");
        }
    }

    public static  String  closeCreated(String HandshakeKey) { // 获取关闭生成模式指令
        try {
            System.out.println("获取关闭生成模式");
            SWSBData swsbdata = new SWSBData(HandshakeKey);
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isCreated = true;
            // TestSW 0 together with isCreated asks to leave the mode; openCreated differs only by
            // sending 1.
            swsbdata.TestSW = 0;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取开始进入生成模式异常");
        }
    }

    public static  String  openCreated(String HandshakeKey) { // 获取进入生成模式指令
        try {
            System.out.println("获取进入生成模式");
            SWSBData swsbdata = new SWSBData(HandshakeKey);
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isCreated = true;
            swsbdata.TestSW = 1;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取生成模式指令异常");
        }
    }

    public static  String  sendNum(String HandshakeKey,String DevNum) { // 获取设置编号指令
        try {
            System.out.println("设置编号模式");
            SWSBData swsbdata = new SWSBData(HandshakeKey);
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isDevNum = true;
            // A non-numeric DevNum throws NumberFormatException here, which the catch below turns
            // into MgException code 10.
            swsbdata.DevNum = SWSBAnalysisSendRule.IntToByte(Integer.parseInt(DevNum));
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取生成模式指令异常");
        }
    }

    public static  String  screenOFF(String HandshakeKey) { //获取屏幕关闭指令
        try {
            System.out.println("开始获取屏幕关闭指令");
            SWSBData swsbdata = new SWSBData(HandshakeKey);
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isScreenOff = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("获取到屏幕关闭指令：" + senddata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取屏幕关闭指令异常");
        }
    }

    /**
     * Uses a default object, so Random is 16 zeros and the coordinates and mode are fixed at 6, 10
     * and 50 rather than taken from a caller.
     */
    public static  String  pointPaintMode() { // 获取单点数据点阵模式
        try {
            SWSBData swsbdata = new SWSBData();
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();

            swsbdata.PackType = 1;
            swsbdata.isPointPaintMode = true;
            swsbdata.PointsRowsX = 6;
            swsbdata.PointsRanksY = 10;
            swsbdata.PointsRanksM =50;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("发送单点数据绘点模式:swsbdata.PointsRowsX = "+ swsbdata.PointsRowsX+
                    " swsbdata.PointsRanksY = "+ swsbdata.PointsRanksY
                    + " swsbdata.PointsRanksM = "+ swsbdata.PointsRanksM+
                    " swsbdata.PointsData = "+ swsbdata.PointsData);
            System.out.println("发送单点数据绘点模式数据包："+senddata);
            return new RetStruct("单点数据绘点模式数据包", "data", senddata).toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the key-taking builders, this method never throws; a failure comes back as a
            // RetStruct string with code 10, so callers must check the result.
            return new RetStruct(10, "获取单点数据绘点模式失败").toString();
        }
    }

    public static  String  rankPaintMode() { // 获取单列/行数据点阵模式
        try {
            SWSBData swsbdata = new SWSBData();
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();

            swsbdata.PackType = 1;
            swsbdata.isRankPaintMode = true;
            // Ten zeros, so the packet carries the default RanksN, RanksL and RanksM with an
            // all-off row.
            swsbdata.RowsData = new int[10];
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("发送单列/行数据绘点模式:swsbdata.RanksN = "+ swsbdata.RanksN + " swsbdata.RanksL = "+ swsbdata.RanksL + " swsbdata.RanksM = "+ swsbdata.RanksM +
                    " swsbdata.RowsData = "+ swsbdata.RowsData);
            System.out.println("单列/行数据绘点模式数据包："+senddata);
            return new RetStruct("单列/行数据绘点模式数据包", "data", senddata).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return new RetStruct(10, "单列/行数据绘点模式失败").toString();
        }
    }


    /**
     * Sends the default twelve-zero SpectrumData; like pointPaintMode, it returns success or
     * failure as a RetStruct string.
     */
    public static  String  musicMode() { // 音乐模式
        try {
            SWSBData swsbdata = new SWSBData();
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isMusicMode = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("发送音乐模式:swsbdata.SpectrumData = "+ swsbdata.SpectrumData);
            System.out.println("音乐模式数据包："+senddata);
            return new RetStruct("音乐模式数据包", "data", senddata).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return new RetStruct(10, "音乐模式失败").toString();
        }
    }


    /**
     * Same flow as musicMode but with isEffectMode set, so SendData takes a different branch on
     * the same default object.
     */
    public static  String  EffectMode() { // 效果模式
        try {
            SWSBData swsbdata = new SWSBData();
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isEffectMode = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("效果模式:swsbdata.SpectrumData = "+ swsbdata.SpectrumData);
            System.out.println("效果模式数据包："+senddata);
            return new RetStruct("效果模式数据包", "data", senddata).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return new RetStruct(10, "音乐模式失败").toString();
        }
    }


    public static  String  screenTestMode(String HandshakeKey) { // 获取屏幕测试指令
        try {
            System.out.println("获取屏幕测试指令开始");
            SWSBData swsbdata = new SWSBData(HandshakeKey);
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isScreenTestMode = true;
            // Tspeed 20 replaces the default 300.
            swsbdata.Tmode =swsbdata.Tmode_FullScreen;
            swsbdata.Tspeed=20;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("发送屏幕测试模式:swsbdata.Tmode = "+ swsbdata.Tmode + " swsbdata.Tspeed = "+ swsbdata.Tspeed);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取屏幕测试模式异常");
        }
    }

    public static  String  sysReboot(String HandshakeKey) { // 获取固件重启指令
        try {
            System.out.println("获取固件重启指令开始");
            SWSBData swsbdata = new SWSBData(HandshakeKey);
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isSysReboot = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("固件重启："+senddata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取固件重启指令异常");
        }
    }

    /**
     * Same as the key-taking overload except that Random stays 16 zeros.
     */
    public static  String  sysReboot() { // 获取固件重启指令
        try {
            System.out.println("获取固件重启指令开始");
            SWSBData swsbdata = new SWSBData();
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isSysReboot = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("固件重启："+senddata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取固件重启指令异常");
        }
    }

    /**
     * Only isFirmwareUpdate is set; the connect and stop commands below set PackType 2 and use
     * DataType 2 for the firmware path.
     */
    public static  String  enterSysUpdate(String HandshakeKey) { // 获取进入固件升级模式指令
        try {
            System.out.println("进入固件升级模式指令");
            SWSBData swsbdata = new SWSBData(HandshakeKey);
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isFirmwareUpdate = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("固件重启指令："+senddata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, " 获取进入固件升级模式指令异常");
        }
    }

    /**********************************************************************************************/
    public static  String  queryScreen(String HandshakeKey) { // 获取屏幕查询指令
        // Sets isQueryScreen on a key-built object; the reply codes for the screen parameters are
        // the LEDType and GrayLevel constants above.
        try {
            System.out.println("开始获取查询屏幕指令");
            SWSBData swsbdata = new SWSBData(HandshakeKey);
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isQueryScreen = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("查看屏幕指令："+senddata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取屏幕查询指令异常");
        }

    }

    /**
     * Takes no key, so the connect packet is built with Random at 16 zeros.
     */
    public static  String  connectOrder() { // 获取连接指令
        try {

            SWSBData swsbdata = new SWSBData();
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isConnectOrder = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("发送连接命令数据包："+senddata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取连接指令异常");
        }

    }

    /**
     * Mutates and keeps the caller's object, so earlier flags stay set and the caller sees
     * PackType 2 afterwards; reuse that object with this in mind.
     */
    public static  String  connectDianZhen(SWSBData swsbdata) { // 获取字模连接命令
        try {
            System.out.println("开始获取字模连接命令");
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 2;
            swsbdata.OperationOrder = 1;
            swsbdata.DataType = 1;
            swsbdata.isConnectOrder = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("发送连接命令数据包："+senddata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取字模连接命令异常");
        }

    }

    /**
     * OperationOrder 3 marks the stop; DataType keeps its default 1 because this builder makes a
     * new object.
     */
    public static  String  stopConnectDianZhenOrSysUpdate(String HandshakeKey) { // 获取固件更新连接命令结束 字模｜固件升级命令
        try {
            System.out.println("开始获取字模｜固件升级命令");
            SWSBData swsbdata = new SWSBData(HandshakeKey);
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 2;
            swsbdata.OperationOrder = 3;
            swsbdata.isConnectOrder = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("发送连接命令数据包："+senddata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取字模｜固件升级命令异常");
        }

    }

    /**
     * Same as connectDianZhen except DataType 2, which selects the firmware path instead of the
     * font data path.
     */
    public static  String  connectSysUpdate(SWSBData swsbdata) { // 获取固件更新连接命令
        try {

            System.out.println("开始获取固件更新连接命令");
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 2;
            swsbdata.OperationOrder = 1;
            swsbdata.DataType = 2;
            swsbdata.isConnectOrder = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("发送连接命令数据包："+senddata);
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取固件更新连接命令异常");
        }

    }

    /**
     * Only logs a fixed message, not the packet, unlike most other builders.
     */
    public static  String  disconnect(String HandshakeKey) { // 获取断开连接指令
        try {
            System.out.println("获取断开连接指令");
            SWSBData swsbdata = new SWSBData(HandshakeKey);
            SWSBAnalysisSendRule sendrule = new SWSBAnalysisSendRule();
            swsbdata.PackType = 1;
            swsbdata.isDisconnect = true;
            byte[] testdata =sendrule.SendData(swsbdata);
            String senddata = swsbdata.Byte2hex(testdata);
            System.out.println("发送断开连接");
            return senddata;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MgException(10, "获取断开连接指令异常");
        }
    }

    /***********************************************************************************************/
    public static  String  testjiemi(String data, String HandshakeKey) { //解密数据包，前10字节保持不变
        // The HandshakeKey argument feeds only Random; the key bytes come from the field default.
        try {

            SWSBData swsbdata = new SWSBData(HandshakeKey);
            // Key bytes come from the HandshakeKey field through the platform charset.
            byte[] bytekeys = SumStrAscii(swsbdata.HandshakeKey);
            int[] intkeys = new int[bytekeys.length];
            for (int k = 0; k < bytekeys.length; k++) {
                // Masks each byte to 0 through 255 so high-bit key bytes are not passed as
                // negatives.
                intkeys[k] = bytekeys[k] & 0xff;
            }

            // Null or empty input skips everything and falls through to return null.
            if (data != null && !data.equals("")) {   //列表收到的16进制数据在这判断解密
                // Only plain spaces are removed, so "AA BB" works but tabs or newlines would reach
                // HexStr2Bytes.
                String s =data.replaceAll(" ", "");
                byte[] newdata = swsbdata.HexStr2Bytes(s);
                // The first ten bytes are kept as they are; a 25-byte packet sends 15 bytes
                // through Algorithm, and fewer than 10 bytes gives a negative size, whose
                // exception is caught and leads to null.
                int cutalllength = newdata.length - 10;
                byte[] cutallData = new byte[cutalllength];
                int i = 0;
                for (i = 0; i < cutallData.length; i++) {
                    cutallData[i] = newdata[i+10];
                }

                // Algorithm gets the tail, its length and the 0 to 255 key values; its result
                // replaces the tail array.
                cutallData = SWSBEncryptionAlgorithm.Algorithm(cutallData, cutallData.length, intkeys);

                for (i = 0; i < cutallData.length; i++) {
                    // Writes the processed tail back in place, so the result is always the same
                    // length as the input packet.
                    newdata[i+10] = cutallData[i];
                }
                return swsbdata.Byte2hex(newdata);
            }


        } catch (Exception e) {
            // Any exception is only printed, so null means empty input or a failure, with no way
            // to tell which.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用默认数据对象解密数据包，前10字节保持不变
     * */
    public static  String  testreadjiemi(String data, String HandshakeKey) {
        // Builds a default object, so Random stays 16 zeros and the key again comes from the
        // HandshakeKey default; the rest matches testjiemi step for step.
        try {
            SWSBData swsbdata = new SWSBData();
            byte[] bytekeys = SumStrAscii(swsbdata.HandshakeKey);
            int[] intkeys = new int[bytekeys.length];
            for (int k = 0; k < bytekeys.length; k++) {
                intkeys[k] = bytekeys[k] & 0xff;
            }

            if (data != null && !data.equals("")) {   //列表收到的16进制数据在这判断解密
                String s =data.replaceAll(" ", "");
                byte[] newdata = swsbdata.HexStr2Bytes(s);
                // Same ten-byte header rule as testjiemi: input shorter than ten bytes ends in a
                // caught exception and a null return.
                int cutalllength = newdata.length - 10;
                byte[] cutallData = new byte[cutalllength];
                int i = 0;
                for (i = 0; i < cutallData.length; i++) {
                    cutallData[i] = newdata[i + 10];
                }

                cutallData = SWSBEncryptionAlgorithm.Algorithm(cutallData, cutallData.length, intkeys);

                for (i = 0; i < cutallData.length; i++) {
                    newdata[i+10] = cutallData[i];
                }
                return swsbdata.Byte2hex(newdata);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lowercase counterpart of Byte2hex that fills a char array directly; {0x0A, (byte)0xFF} gives
     * "0aff", and a null array throws NullPointerException.
     */
    public static String bytesToHexFun2(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for(byte b : bytes) { // 利用位运算进行转换
            // The byte is sign-extended to int before >>> 4, so the & 0xf is what leaves only the
            // high nibble: (byte)0xAB becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA, then masks to 0xA.
            buf[index++] = HEX_CHAR[b >>> 4 & 0xf];
            buf[index++] = HEX_CHAR[b & 0xf];
        }

        return new String(buf);
    }


}
