/*
 * Builds one outgoing device packet from an SWSBData object: a 26-byte header, a payload chosen by
 * PackType (and, for control packets, by whichever command flag is set), then five trailing bytes
 * holding two checksums and a 0xBB tail byte. SendData drives everything, and InitData and
 * SelectControlOrder grow the array and set data.ThirdProtocolLength. SendData then uses that
 * length to place the length fields and the trailer, so InitData must run before those writes. The
 * bytes from offset 10 through the tail byte are XOR-encrypted with either the handshake key or
 * data.Random, and a final checksum is taken over the encrypted result. Command flags and chunk
 * counters on data are consumed and cleared as packets are built.
 */
package com.by.world.utils.led;

public class SWSBAnalysisSendRule {

    /**
     * 按软文件规则生成协议
     * @param data  传递所需data
     * @return 协议包
     */
    public byte[] SendData(SWSBData data){

        // The fixed header is 26 bytes (offsets 0–25), and the payload always starts at offset 26.
        // Multi-byte header fields take IntToByte()[3] first, so only the low 16 bits are sent,
        // low byte first: MissionNum 0x0102 gives 0x02 at offset 11 and 0x01 at offset 12.
        byte[] ByteData;
        ByteData = new byte[26];

        //报文头（0~5 字节）
        ByteData[0] = 0x57;
        ByteData[1] = 0x53;
        ByteData[2] = 0x42;
        ByteData[3] = (byte) (data.ProtocolVersion & 0xFF);
        //如果没密钥，数据全部置0
        ByteData[6] = 0;
        ByteData[7] = 0;
        ByteData[8] = 0;
        ByteData[9] = 0;

        //(10~17字节)
        ByteData[10] = -86;
        ByteData[11] = IntToByte(data.MissionNum)[3];
        ByteData[12] = IntToByte(data.MissionNum)[2];
        ByteData[13] = data.PackType;
        ByteData[14] = 0;
        ByteData[15] = 0;
        ByteData[16] = 0;
        ByteData[17] = 0;

        //（18~25字节）
        ByteData[18] = 0;
        ByteData[19] = 0;

        ByteData[20] = IntToByte(data.PackTotal)[3];
        ByteData[21] = IntToByte(data.PackTotal)[2];

        ByteData[22] = IntToByte(data.PackNum)[3];
        ByteData[23] = IntToByte(data.PackNum)[2];

        System.out.println("data.PackNum  = " + data.PackNum);

        // InitData may return a larger array and sets data.ThirdProtocolLength (called L below),
        // so the length fields that follow must be written after it.
        ByteData = InitData(data,ByteData);

        ByteData[24] = IntToByte(data.ThirdProtocolLength)[3];
        ByteData[25] = IntToByte(data.ThirdProtocolLength)[2];

        //更新总协议数据长度
        data.SecondProtocolLength = data.ThirdProtocolLength + 19;
        ByteData[4] = IntToByte(data.SecondProtocolLength)[3];
        ByteData[5] = IntToByte(data.SecondProtocolLength)[2];

        //扩容加密后校验值长度
        ByteData = EnlargeArray(ByteData,5);

        //计算有效数据校验值
        data.SecondProtocolSum = CalCheckSum(ByteData,10,ByteData.length - 5,data.SecondProtocolSum);

        ByteData[data.ThirdProtocolLength + 26] = IntToByte(data.SecondProtocolSum)[3];
        ByteData[data.ThirdProtocolLength + 26 + 1] = IntToByte(data.SecondProtocolSum)[2];

        //(有效数据尾位)
        ByteData[data.ThirdProtocolLength + 26 + 2] = (byte) 0xBB;

        //计算加密数据
        byte[] ap = new byte[ByteData.length - 12];
        //除报文头尾，将数据中间部分拷贝出来，用以加密
        for (int i = 0; i < ap.length; i++) {
            ap[i] = ByteData[i + 10];
        }

        // Key choice: without a random key the handshake key is used. With one, the handshake key
        // is still used for a control packet whose command byte at offset 26 is 0x20 (32, the
        // isConnectOrder command), and data.Random is used otherwise. ByteData is at least 31 long
        // here, so reading offset 26 stays in range even with an empty payload.
        if (!data.isSetRandomKey){
            // Key bytes are widened to 0–255 ints because Algorithm XORs int values. ap is at
            // least 19 bytes long, so the first block always reads key[0] to key[15], and a key
            // giving fewer than 16 bytes raises ArrayIndexOutOfBoundsException.
            byte[] keys = SWSBEncryptionAlgorithm.SumStrAscii(data.HandshakeKey);
            int[] intkeys = new int[keys.length];
            for (int ip = 0; ip < keys.length; ip++)
            {
                intkeys[ip] = keys[ip] & 0x00ff;
            }
            //用握手加密
            ap = SWSBEncryptionAlgorithm.Algorithm(ap,ap.length,intkeys);
        } else if (data.PackType == 1 && (ByteData[26] == 32)){
            byte[] keys = SWSBEncryptionAlgorithm.SumStrAscii(data.HandshakeKey);
            int[] intkeys = new int[keys.length];
            for (int ip = 0; ip < keys.length; ip++)
            {
                intkeys[ip] = keys[ip] & 0x00ff;
            }
            //用握手加密数据
            ap = SWSBEncryptionAlgorithm.Algorithm(ap,ap.length,intkeys);
        }else {

            //用生成的随机数加密数据
            ap = SWSBEncryptionAlgorithm.Algorithm(ap,ap.length,data.Random);
        }

        //将加密后数据塞回原数组
        for (int i = 0; i < ap.length; i++) {
            ByteData[i + 10] = ap[i];
        }

        // The overall checksum is taken after encryption, over offsets 0 through 26+L+2 (every
        // byte except its own two), so it covers the ciphertext. Its low 16 bits are written low
        // byte first.
        data.ProtocolSum = CalCheckSum(ByteData,0,ByteData.length - 2,data.ProtocolSum);

        //总协议校验值
        ByteData[data.ThirdProtocolLength + 26 + 3] = IntToByte(data.ProtocolSum)[3];
        ByteData[data.ThirdProtocolLength + 26 + 4] = IntToByte(data.ProtocolSum)[2];

        System.out.println("总数据长度 ＝ " + ByteData.length);

        return ByteData;
    }

    /**
     * 计算校验值
     * @param data      需要被计算的单元
     * @param begin     计算开始下标
     * @param end       计算结束下标
     * @param sum       接收被计算的校验值
     * @return          校验和
     */
    private int CalCheckSum(byte[] data, int begin, int end, int sum){
        int beSum = 0;
        for (int i = begin; i < end ; i++) {
            beSum += data[i] & 0x00FF;
        }
        return beSum;
    }

    /**
     * Appends the payload for data.PackType and records its length in data.ThirdProtocolLength.
     * Type 1 delegates to SelectControlOrder, type 2 writes an 11-byte custom-data record, and
     * type 3 sends a chunk prepared by SWSBUnpacking.
     */
    private byte[] InitData( SWSBData data, byte[] allData){

        //数据内容（26字节之后）
        switch (data.PackType){
            case 0x01:
                allData = SelectControlOrder(allData, data);
                break;
            case 0x02://自定义组件数据上传

                // The record is eleven bytes: the operation at offset 26, then offsets 27–36.
                // EnlargeArray leaves these zero unless operation 1 fills them.
                data.ThirdProtocolLength = 11;
                allData = EnlargeArray(allData,data.ThirdProtocolLength);

                allData[26] = data.OperationOrder;

                if (data.OperationOrder == 0x01)
                {
                    allData[27] = data.DataType;
                    allData[28] = data.EffectCount;
                    System.out.println(data.EffectSpace);
                    // EffectSpace is written as four bytes, low byte first, so 300 (0x12C) becomes
                    // 0x2C, 0x01, 0x00, 0x00. Unpacking2 sets it to the payload length.
                    allData[29] = IntToByte(data.EffectSpace)[3];
                    allData[30] = IntToByte(data.EffectSpace)[2];
                    allData[31] = IntToByte(data.EffectSpace)[1];
                    allData[32] = IntToByte(data.EffectSpace)[0];

                    // Needs MatrixFirmwareData to be set (Unpacking2 stores the whole array
                    // there). Its unsigned byte sum goes into offsets 33–36, low byte first.
                    data.MatrixFirmwareDataSum = CalCheckSum(
                            data.MatrixFirmwareData,
                            0,
                            data.MatrixFirmwareData.length,
                            data.MatrixFirmwareDataSum);

                    allData[33] = IntToByte(data.MatrixFirmwareDataSum)[3];
                    allData[34] = IntToByte(data.MatrixFirmwareDataSum)[2];
                    allData[35] = IntToByte(data.MatrixFirmwareDataSum)[1];
                    allData[36] = IntToByte(data.MatrixFirmwareDataSum)[0];

                }else if (data.OperationOrder == 0x02 || data.OperationOrder == 0x03){
                    allData[27] = 0;
                    allData[28] = 0;
                    allData[29] = 0;
                    allData[30] = 0;
                    allData[31] = 0;
                    allData[32] = 0;
                    allData[33] = 0;
                    allData[34] = 0;
                    allData[35] = 0;
                    allData[36] = 0;
                }
                break;
            case 0x03://幻幕功能
                // no payload unless a chunk is copied below
                data.ThirdProtocolLength = 0;
                // A null table means no split data was prepared. Once isSendUnPackingOver is true,
                // further type 3 packets also carry no payload until an Unpacking call clears the
                // flag.
                if (data.UnPackingMatrixFirmwareData != null){
                    if (!data.isSendUnPackingOver){
                        data.SendingPackingNum = 0;

                        // The payload is a 16-byte sub-header (DataType at offset 26, zeros at
                        // 27–41) followed by the chunk from offset 42. Every row has the full
                        // chunk size, so a short final chunk is sent with its zero padding, and a
                        // 256-byte chunk gives L = 272.
                        data.ThirdProtocolLength =
                                data.UnPackingMatrixFirmwareData[data.SendingPackingNum].length + 16;

                        allData = EnlargeArray(allData,data.ThirdProtocolLength);

                        allData[26] = data.DataType;
                        allData[27] = 0;
                        allData[28] = 0;
                        allData[29] = 0;
                        allData[30] = 0;
                        allData[31] = 0;
                        allData[32] = 0;
                        allData[33] = 0;
                        allData[34] = 0;
                        allData[35] = 0;
                        allData[36] = 0;
                        allData[37] = 0;
                        allData[38] = 0;
                        allData[39] = 0;
                        allData[40] = 0;
                        allData[41] = 0;

                        data.SendingPackingNum = 0;

                        for (int i = 0; i < data.UnPackingMatrixFirmwareData[data.SendingPackingNum].length; i++)
                        {
                            allData[i + 42] = data.UnPackingMatrixFirmwareData[data.SendingPackingNum][i];
                        }

                        // When the counter reaches PackTotal, the transfer is marked finished and
                        // the counter is reset. With PackTotal 1, the first type 3 packet finishes
                        // it.
                        data.SendingPackingNum++;
                        if (data.SendingPackingNum >= data.PackTotal){
                            data.isSendUnPackingOver = true;
                            data.SendingPackingNum = 0;
                        }
                    }

                }else {
                    System.out.println("未存入字模/固件数据，请先执行拆包！");
                }
                break;
            default:
                break;
        }

        //总数据长度信息（26字节之后）
        System.out.println("总数据长度 ＝ " + allData.length);

        return allData;
    }

    /**
     * 根据控制指令选择数据，进行值填充
     * @param allData   需要被填充的数据数组
     * @param data      被填充的源数据位置
     * @return          填充后的数据数组
     */
    private byte[] SelectControlOrder(byte[] allData,SWSBData data){
        if (data.isQueryScreen){
            data.ThirdProtocolLength = 10;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x01;
            allData[27] = IntToByte(data.SizeX)[3];
            allData[28] = IntToByte(data.SizeY)[3];
            // MsgDataSize is the only two-byte argument here, written low byte first.
            allData[29] = IntToByte(data.MsgDataSize)[3];
            allData[30] = IntToByte(data.MsgDataSize)[2];
            allData[31] = IntToByte(data.LEDType)[3];
            allData[32] = IntToByte(data.GrayLevel)[3];
            allData[33] = IntToByte(data.ArrayType)[3];
            allData[34] = IntToByte(data.BatLevel)[3];
            allData[35] = IntToByte(data.RL)[3];
            data.isQueryScreen = false;

        }else if (data.isScreenOn){
            data.ThirdProtocolLength = 1;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x02;


            data.isScreenOn = false;
        }else if (data.isScreenOff){
            data.ThirdProtocolLength = 1;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x03;
            data.isScreenOff = false;
        }else if (data.isGetScreenBrightness){
            data.ThirdProtocolLength = 1;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x04;
            data.isGetScreenBrightness = false;
        }else if (data.isSetScreenBrightness){
            data.ThirdProtocolLength = 2;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x05;
            allData[27] = IntToByte(data.SL)[3];

            data.isSetScreenBrightness = false;
        }else if (data.isQueryBattle){
            data.ThirdProtocolLength = 1;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x06;
            data.isQueryBattle = false;
        }else if (data.isSetAutoOffScreen){
            data.ThirdProtocolLength = 5;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x07;
            // The sleep time is written as four bytes, low byte first.
            allData[27] = IntToByte(data.SleepTime_S)[3];
            allData[28] = IntToByte(data.SleepTime_S)[2];
            allData[29] = IntToByte(data.SleepTime_S)[1];
            allData[30] = IntToByte(data.SleepTime_S)[0];
            data.isSetAutoOffScreen = false;
        }else if (data.isQueryAutoOffScreen){
            data.ThirdProtocolLength = 1;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x08;
            data.isQueryAutoOffScreen = false;
        }else if (data.isDisconnect){
            data.ThirdProtocolLength = 1;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x1E;
            data.isDisconnect = false;
        }else if (data.isViewStarMessage){
            data.ThirdProtocolLength = 1;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x1F;
            data.isViewStarMessage = false;
        }else if (data.isConnectOrder){
            data.ThirdProtocolLength = 1;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x20;
            data.isConnectOrder = false;
        } else if (data.isFirmwareUpdate){
            data.ThirdProtocolLength = 1;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x21;
            data.isFirmwareUpdate = false;
        } else if (data.isScreenTestMode){
            data.ThirdProtocolLength = 3;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x3C;
            allData[27] = IntToByte(data.Tmode)[3];
            allData[28] = IntToByte(data.Tspeed)[3];
            data.isScreenTestMode = false;
        } else if (data.isEffectMode){
            data.ThirdProtocolLength = 1;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x3D;
            data.isEffectMode = false;
        }else if (data.isMusicMode){
            // The command byte is followed by twelve spectrum values of one low byte each, so
            // SpectrumData needs at least 12 entries.
            data.ThirdProtocolLength = 13;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x3E;

            allData[27] = IntToByte(data.SpectrumData[0])[3];
            allData[28] = IntToByte(data.SpectrumData[1])[3];
            allData[29] = IntToByte(data.SpectrumData[2])[3];
            allData[30] = IntToByte(data.SpectrumData[3])[3];

            allData[31] = IntToByte(data.SpectrumData[4])[3];
            allData[32] = IntToByte(data.SpectrumData[5])[3];
            allData[33] = IntToByte(data.SpectrumData[6])[3];
            allData[34] = IntToByte(data.SpectrumData[7])[3];

            allData[35] = IntToByte(data.SpectrumData[8])[3];
            allData[36] = IntToByte(data.SpectrumData[9])[3];
            allData[37] = IntToByte(data.SpectrumData[10])[3];
            allData[38] = IntToByte(data.SpectrumData[11])[3];

            data.isMusicMode = false;
        }else if (data.isRankPaintMode){
            // Three argument bytes follow the command, then one low byte per RowsData entry from
            // offset 30; for example, 8 rows give L = 12.
            data.ThirdProtocolLength = 4 + data.RowsData.length;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x3F;

            allData[27] = IntToByte(data.RanksN)[3];
            allData[28] = IntToByte(data.RanksL)[3];
            allData[29] = IntToByte(data.RanksM)[3];

            for (int i = 0; i < data.RowsData.length; i++) {
                allData[i + 30] = IntToByte(data.RowsData[i])[3];
            }
            data.isRankPaintMode = false;
        }else if (data.isPointPaintMode){
            data.ThirdProtocolLength = 7;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);

            allData[26] = 0x40;
            allData[27] = IntToByte(data.PointsRowsX)[3];
            allData[28] = IntToByte(data.PointsRanksY)[3];
            allData[29] = IntToByte(data.PointsRanksM)[3];
            allData[30] = IntToByte(data.PointsData[0])[3];
            allData[31] = IntToByte(data.PointsData[1])[3];
            allData[32] = IntToByte(data.PointsData[2])[3];

            data.isPointPaintMode = false;
        }else if (data.isSysReboot){
            data.ThirdProtocolLength = 1;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x22;
            data.isSysReboot = false;
        }else if (data.isCreated){
            data.ThirdProtocolLength = 2;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x41;
            allData[27] = data.TestSW;
            data.isCreated = false;
        }else if (data.isDevNum){
            // DevNum bytes are copied unchanged after the command byte, so L grows with their
            // count.
            data.ThirdProtocolLength = 1 + data.DevNum.length;
            allData = EnlargeArray(allData,data.ThirdProtocolLength);
            allData[26] = 0x23;
            for (int i = 0; i < data.DevNum.length; i++) {
                allData[i + 27] = data.DevNum[i];
            }
            data.isDevNum = false;
        }

        return allData;
    }

    /**
     * 将各指令标志的副本置为 false（只修改本地数组，不影响 data 本身）
     * @param data  需要被设置的目标对象
     */
    private void SetFalse(SWSBData data){
        Boolean[] Orders = {
                data.isQueryScreen,
                data.isScreenOn,
                data.isScreenOff,
                data.isGetScreenBrightness,
                data.isSetScreenBrightness,
                data.isQueryBattle,
                data.isSetAutoOffScreen,
                data.isQueryAutoOffScreen,
                data.isDisconnect,
                data.isViewStarMessage,
                data.isConnectOrder,
                data.isScreenTestMode,
                data.isEffectMode,
                data.isMusicMode,
                data.isRankPaintMode,
                data.isPointPaintMode,
        };

        for (int j = 0; j < Orders.length; j++) {
            Orders[j] = false;
        }
    }

    /**
     * 将数组扩容
     * @param allData   目标数组
     * @param lengh     扩容长度
     * @return  新的数组
     */
    private byte[] EnlargeArray(byte[] allData,int lengh){

        int newlengh = allData.length;
        byte[] newls = new byte[newlengh + lengh];
        System.arraycopy(allData,0,newls,0,newlengh);
        return newls;
    }


    /**
     * 将int值转成字节数组（高位在前）
     * @param num   需要转换的int值
     * @return      4字节数组
     */
    public static byte[] IntToByte(int num) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((num >> 24) & 0xFF);
        bytes[1] = (byte) ((num >> 16) & 0xFF);
        bytes[2] = (byte) ((num >> 8) & 0xFF);
        bytes[3] = (byte) (num & 0xFF);
        return bytes;
    }



}
