/*
 * Decodes one received frame into a caller-supplied SWSBData. It checks the length, a fixed
 * three-byte header and an outer additive checksum. It then decrypts the inner section with
 * SWSBEncryptionAlgorithm, picking the key from data's handshake state, and verifies an inner
 * checksum. Next it reads the header fields and branches on packet type and command code to set
 * flags and values on data. A connect reply stores a 16-byte key in data.Random and sets
 * isSetRandomKey, which changes the keys later calls try. The decrypted bytes are written back
 * into the caller's array.
 */
package com.by.world.utils.led;

public class SWSBAnalysisReadRule {
    /**
     * Offset of the first byte after the fixed third-layer header; it is set to 27 in every call
     * before it is used, so the value left from an earlier call is never read.
     */
    private int index = 0;
    /**
     * Scratch buffer reused by every two-byte conversion; each use refills both bytes just before
     * ByteArray2ToInt reads them.
     */
    private byte[] twoBytes = new byte[2];
    public SWSBAnalysisReadRule(){
    }
    /**
     * 将收到的数据解析成 SWSBData 的方法
     */
    public SWSBData ReadData(byte[] alldata, SWSBData data) {
        // A fresh algorithm instance is created on each call and used for every decryption attempt
        // in it.
        SWSBEncryptionAlgorithm algorithm = new SWSBEncryptionAlgorithm();

        // Sixteen bytes leave at least four in cutallData, the least the inner checksum indexing
        // can address without going negative.
        if (alldata == null || alldata.length < 16) {
            System.out.println("接收数据长度不正确");
            return null;
        }
        if (alldata[0] != 0x57 || alldata[1] != 0x53 || alldata[2] != 0x42) {
            System.out.println("接收数据帧头不正确");
            return null;
        }
        // The sum covers every byte except the final two, which hold the checksum itself. For
        // example, a sum of 0x1234 must appear as 0x34 in the second-to-last byte and 0x12 in the
        // last.
        int sum = CheckSum(alldata, 0, alldata.length - 3);
        // This rejection returns null without logging, unlike the other checks.
        if ((alldata[alldata.length - 1] != IntToByte(sum)[2]) || (alldata[alldata.length - 2] != IntToByte(sum)[3])) {
            return null;
        }
        // Takes bytes 10 through length-3. For a 30-byte frame this is 18 bytes, indexes 10..27,
        // leaving out the 10-byte prefix and the outer checksum.
        byte[] cutallData = new byte[alldata.length - 12]; //复制OB_起始帧到CRC的数据
        int i;
        for (i = 0; i < cutallData.length; i++) {
            cutallData[i]=alldata[i + 10]; //复制OB_起始帧到CRC的数据
        }
        if (!data.isSetRandomKey) {//判断是否握手,没有握手使用默认握手密码HandshakeKey
            byte[] bytekeys;       //初始化buf的密码值
            bytekeys = algorithm.SumStrAscii(data.HandshakeKey);
            int[] intkeys = new int[bytekeys.length];

            for (int k = 0; k < bytekeys.length; k++) {
                // Masking turns each signed byte into 0..255, so (byte)0xF0 becomes 240 rather
                // than -16 before it reaches Algorithm.
                intkeys[k] = bytekeys[k] & 0x00ff;
            } //算法解密
            cutallData = algorithm.Algorithm(cutallData, cutallData.length, intkeys);
            // The inner sum covers cutallData[0..length-4]. Its low byte must sit at length-3 and
            // its high byte at length-2, while the last byte is in neither the sum nor the
            // comparison.
            int decryptsum = CheckSum(cutallData, 0, cutallData.length - 4);

            if ((cutallData[cutallData.length - 2] != IntToByte(decryptsum)[2]) || (cutallData[cutallData.length - 3] != IntToByte(decryptsum)[3])) {
                System.out.println("数据解密错误");
                return null;
            }
        } else {
            byte[] bytekeys;
            bytekeys = algorithm.SumStrAscii(data.HandshakeKey);
            int[] intkeys = new int[bytekeys.length];

            for (int k = 0; k < bytekeys.length; k++) {
                intkeys[k] = bytekeys[k] & 0x00ff;
            }
            // The result is kept in its own variable so cutallData can still be passed to the
            // data.Random attempt below if this check fails.
            byte[] handshakeData = algorithm.Algorithm(cutallData, cutallData.length, intkeys);//算法解密

            // After the handshake, a frame may be under either key. The handshake key is tried
            // first, then data.Random, and the payload that passes is the one read. The method
            // returns null only when both checks fail.
            int decryptSumAlt = CheckSum(handshakeData, 0, handshakeData.length - 4);
            if ((handshakeData[handshakeData.length - 2] != IntToByte(decryptSumAlt)[2]) || (handshakeData[handshakeData.length - 3] != IntToByte(decryptSumAlt)[3])) {

                byte[] randomData = algorithm.Algorithm(cutallData, cutallData.length, data.Random);//算法解密
                int decryptSumRandom = CheckSum(randomData, 0, randomData.length - 4);
                if ((randomData[randomData.length - 2] != IntToByte(decryptSumRandom)[2]) || (randomData[randomData.length - 3] != IntToByte(decryptSumRandom)[3])) {
                    System.out.println("数据解密失败");
                    return null;
                }
                handshakeData = randomData;
            }
            cutallData = handshakeData;
        }

        // Copies the plaintext back over the ciphertext in the caller's array. All later reads use
        // alldata at the same offsets, and the array stays changed even when null is returned
        // below.
        for (i = 0; i < cutallData.length; i++) {
            alldata[i + 10]=cutallData[i];
        }
        data.ProtocolVersion = alldata[3]; //第二层协议版本号
        twoBytes[0] = alldata[4];
        twoBytes[1] = alldata[5];
        // Bytes 4 and 5 are read low byte first, so 0x10, 0x00 gives 16.
        data.SecondProtocolLength = ByteArray2ToInt(twoBytes);   //第二层协议长度
        if (alldata[10] == (byte) 0xAA) {    //第三层协议帧头
            // Requires at least 27 bytes, covering every fixed third-layer field read next; bytes
            // 14..19 are skipped.
            if (!hasIndex(alldata, 26)) {
                System.out.println("接收数据长度不正确");
                return null;
            }
            twoBytes[0] = alldata[11];
            twoBytes[1] = alldata[12];
            data.MissionNum = ByteArray2ToInt(twoBytes);    //任务ID
            data.PackType = alldata[13];      //数据包类型
            twoBytes[0] = alldata[20];
            twoBytes[1] = alldata[21];
            data.PackTotal = ByteArray2ToInt(twoBytes);    //总包数
            twoBytes[0] = alldata[22];
            twoBytes[1] = alldata[23];
            data.PackNum = ByteArray2ToInt(twoBytes);    //从0开始计数的包序号
            twoBytes[0] = alldata[24];
            twoBytes[1] = alldata[25];
            data.ThirdProtocolLength = ByteArray2ToInt(twoBytes); //第三层协议计数（除误差校验外字节数）
            index = 27;
            data.ret = alldata[26];    //执行结果
            System.out.println("alldata[26]="+alldata[26]);
            if (data.PackType == 1) { //反馈包
                if (!hasIndex(alldata, index)) {
                    System.out.println("接收数据长度不正确");
                    return null;
                }
                // In a type-1 feedback packet, byte 27 is the result (zero means success) and byte
                // 26 names the command being answered.
                if (alldata[index] == 0) { //执行成功
                    // A command code not listed leaves data with only the header fields set, and
                    // data is still returned.
                    switch (alldata[26]) {
                        case 1:
                            // Index 43 must exist, because this reply carries 16 bytes after the
                            // result byte, at 28..43.
                            if (!hasIndex(alldata, index + 16)) {
                                System.out.println("接收数据长度不正确");
                                return null;
                            }
                            data.isQueryScreen = true;
                            data.SizeX = alldata[index + 1];    //横向点数
                            data.SizeY = alldata[index + 2];    //纵向点数
                            twoBytes[0] = alldata[index + 3];
                            twoBytes[1] = alldata[index + 4];
                            data.MsgDataSize = ByteArray2ToInt(twoBytes); //总缓存大小
                            data.LEDType = alldata[index + 5];      //LED型号
                            data.GrayLevel = alldata[index + 6];    //灰度等级
                            data.ArrayType = alldata[index + 7];    //数组类型
                            data.BatLevel = alldata[index + 8];     //电池电量
                            data.RL = alldata[index + 9];           //屏幕亮度
                            byte[] fourBytes = {alldata[index + 10], alldata[index + 11], alldata[index + 12], alldata[index + 13]};
                            // Read low byte first, so bytes 1, 0, 0, 0 give 1.
                            data.HW_Ver = ByteArray4ToInt(fourBytes);
                            data.FW_Ver = alldata[index + 14];
                            byte[] bootVerBytes = {alldata[index + 15], alldata[index + 16]};
                            data.Boot_Ver = ByteArray2ToInt(bootVerBytes);
                            System.out.println("接收屏幕参数:data.SizeX = " + data.SizeX + " data.SizeY = " + data.SizeY +
                                    " data.MsgDataSize = " + data.MsgDataSize + " data.LEDType = " + data.LEDType +
                                    " data.GrayLevel = " + data.GrayLevel + " data.ArrayType = " + data.ArrayType +
                                    " data.BatLevel = " + data.BatLevel + " data.RL = " + data.RL);
                            break;
                        case 2:
                            data.isScreenOn = true;
                            System.out.println("接收屏幕开");
                            break;
                        case 3:
                            data.isScreenOff = true;
                            System.out.println("接收屏幕关");
                            break;
                        case 4:
                            data.isGetScreenBrightness = true;
                            if (!hasIndex(alldata, index + 1)) {
                                System.out.println("接收数据长度不正确");
                                return null;
                            }
                            data.RL = alldata[index + 1]; //返回的RL
                            System.out.println("接收获取屏幕亮度:data.RL = " + data.RL);
                            break;
                        case 5:
                            data.isSetScreenBrightness = true;
                            System.out.println("接收设置屏幕亮度");
                            break;
                        case 6:
                            data.isQueryBattle = true;
                            if (!hasIndex(alldata, index + 1)) {
                                System.out.println("接收数据长度不正确");
                                return null;
                            }
                            data.BatLevel = alldata[index + 1]; //返回的BatLevel
                            System.out.println("接收电量查询:data.BatLevel = " + data.BatLevel);
                            break;
                        case 7:
                            data.isSetAutoOffScreen = true;
                            System.out.println("接收设定自动关屏时间");
                            break;
                        case 8:
                            data.isQueryAutoOffScreen = true;
                            if (!hasIndex(alldata, index + 1)) {
                                System.out.println("接收数据长度不正确");
                                return null;
                            }
                            data.SleepTime_R = alldata[index + 1]; //返回的SleepTime_R
                            System.out.println("接收查询自动关屏时间:data.SleepTime_R = " + data.SleepTime_R);
                            break;
                        case 30:  //0x1E
                            data.isDisconnect = true;
                            System.out.println("接收断开连接");
                            break;
                        case 31: //0x1F
                            data.isViewStarMessage = true;
                            System.out.println("接收显示启动信息");
                            break;
                        case 32: //0x20
                            if (!hasIndex(alldata, index + 16)) {
                                System.out.println("接收数据长度不正确");
                                return null;
                            }
                            data.isConnectOrder = true;
                            // Copies bytes 28..43 into data.Random. Setting isSetRandomKey then
                            // makes the next ReadData try the handshake key first and this key
                            // second.
                            for (int j = 0; j < 16; j++) {
                                data.Random[j] = alldata[index + 1 + j]; //获取随机密码
                            }
                            data.isSetRandomKey = true;
                            System.out.println("接收连接命令");
                            break;
                        case 33://0x21
                            data.isFirmwareUpdate = true;
                            System.out.println("接收固件升级命令");
                            break;
                        case 60:
                            data.isScreenTestMode = true;
                            System.out.println("接收屏幕测试模式");
                            break;
                        case 61:
                            data.isEffectMode = true;
                            System.out.println("接收效果模式");
                            break;
                        case 62:
                            data.isMusicMode = true;
                            System.out.println("接收音乐模式");
                            break;
                        case 63:
                            data.isRankPaintMode = true;
                            System.out.println("接收单列/行数据绘点模式");
                            break;
                        case 64:
                            data.isPointPaintMode = true;
                            System.out.println("接收单点数据绘点模式");
                            break;
                    }
                } else {
                    // On failure byte 27 holds the error code. Each code is only logged, and the
                    // method still returns data.
                    switch (alldata[27]) {
                        case 10:
                            System.out.println("接收无效命令码");
                            break;
                        case 11:
                            System.out.println("接收无效参数");
                            break;
                        // The cast is needed because a byte is signed. An int 0xCA (202) can never
                        // equal a byte value, while (byte)0xCA is -54 and matches the received
                        // byte.
                        case (byte) 0xCA:
                            System.out.println("接收无效命令");
                            break;
                        case (byte) 0xC9:
                            System.out.println("接收执行失败");
                            break;
                        case (byte) 0xCB:
                            System.out.println("接收数据长度超出范围");
                            break;
                    }
                }
            } else if (data.PackType == 2) { //数据包传输反馈包
                // Byte 26 here is the status itself rather than a command code; ret already holds
                // this same value.
                data.ret = alldata[26];
                switch (alldata[26]) {
                    case 0:
                        System.out.println("接收执行成功");
                        // The success reply carries two more bytes, at 27 and 28, so index 28 must
                        // exist.
                        if (!hasIndex(alldata, 28)) {
                            System.out.println("接收数据长度不正确");
                            return null;
                        }
                        twoBytes[0] = alldata[27];
                        twoBytes[1] = alldata[28];
                        // Little-endian, so 0x00, 0x02 gives 512.
                        data.PackMaxLong = ByteArray2ToInt(twoBytes);//实际 把这个值复制给每包的长度
                        break;
                    case 14:
                        System.out.println("接收效果数超范围");
                        break;
                    case 15:
                        System.out.println("接收需求空间超范围");
                        break;
                    case (byte) 0xCA:
                        System.out.println("接收无效命令");
                        break;
                    case (byte) 0xCB:
                        System.out.println("接收数据长度超出范围");
                        break;
                    case (byte) 0xC9:
                        System.out.println("接收执行失败");
                        break;
                }
            } else if (data.PackType == 3) { //资料包传输反馈包
                switch (alldata[26]) {
                    case 0:
                        // Each stored status is the unsigned value of the status byte: 0xC9 gives
                        // 201, 0xCA gives 202, 0xCB gives 203 and 0x1E gives 30. An unlisted byte
                        // leaves sysUpdateStatus unchanged.
                        data.sysUpdateStatus = 0;
                        System.out.println("接收执行成功");
                        break;
                    case (byte) 0xCA:
                        data.sysUpdateStatus = 202; //接收包数据有误，请重新发送
                        System.out.println("接收无效命令");
                        break;
                    case (byte) 0xC9:
                        data.sysUpdateStatus = 201; //接收包数据有误，请重新发送
                        System.out.println("接收执行失败");
                        break;
                    case (byte) 0xCB:
                        data.sysUpdateStatus = 203; //接收包数据有误，请重新发送
                        System.out.println("接收数据长度超出范围");
                        break;
                    case (byte) 0x1E:
                        data.sysUpdateStatus = 0x1E; //接收包数据有误，请重新发送;
                        System.out.println("接收字模数据有误，中止发送");
                        break;
                }
            } else if (data.PackType == -6) {
                System.out.println("接收到无效命令");
            }
        } else {
            // Reached when byte 10 of the decrypted data is not 0xAA; alldata has already been
            // overwritten with plaintext by this point.
            System.out.println("接收二层协议帧头不正确");
            return null;
        }
        // Returns the same object that was passed in, now filled with the fields this frame
        // carried.
        return data;
    }


    //判断 buf 是否包含下标 last
    private boolean hasIndex(byte[] buf, int last) {
        // Checks only the upper bound; every caller passes a non-negative index.
        return last < buf.length;
    }

    //校验码计算：对 data[begin..end] 逐字节无符号累加
    private int CheckSum(byte[] data, int begin, int end) {
        int sum = 0;
        // The end index is inclusive, so CheckSum(d, 0, 1) over 0xFF, 0x01 gives 256 (0x100).
        for (int i = begin; i <= end; i++) {
            sum += data[i] & 0xff;
        }
        return sum;
    }

    //两字节小端序转换成 int
    public int ByteArray2ToInt(byte[] b) {
        // Result is 0..65535; bytes 0x34, 0x12 give 0x1234 (4660).
        return ((b[0] & 0xff) | ((b[1] & 0xff) << 8));
    }

    //四字节小端序转换成 int
    public int ByteArray4ToInt(byte[] b) {
        // A high bit set in b[3] gives a negative int.
        return ((b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24));
    }

    /**
     * Splits num into four bytes, most significant first, so only [2] and [3] matter for
     * checksums. A sum of 0x1234 gives 0, 0, 0x12, 0x34, and each call returns a new array.
     */
    private byte[] IntToByte(int num) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((num >> 24) & 0xFF);
        bytes[1] = (byte) ((num >> 16) & 0xFF);
        bytes[2] = (byte) ((num >> 8) & 0xFF);
        bytes[3] = (byte) (num & 0xFF);
        return bytes;

    }


}
