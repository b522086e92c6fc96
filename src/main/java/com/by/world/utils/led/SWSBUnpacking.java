/*
 * Splits a byte payload into equal-size rows stored in SWSBData.UnPackingMatrixFirmwareData, which
 * the type 3 path of SWSBAnalysisSendRule.InitData sends as packet payloads. Unpacking reads the
 * bytes from a file and uses PackMaxLong_256 as the row size. Unpacking2 takes the bytes directly,
 * uses PackMaxLong, and also records the length in EffectSpace. Both set PackTotal to the row
 * count and clear isSendUnPackingOver so sending starts again.
 */
package com.by.world.utils.led;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SWSBUnpacking {

    /**
     * 拆包，输出结果存入 SWSBData@UnPackingMatrixFirmwareData
     * @param filename  字模/固件文件信息
     */
    public static void Unpacking(File filename,SWSBData data){

        int rankx = 0;
        int ranky = 0;

        data.MatrixFirmwareData = ReadFileToBytes(filename);

        // A payload smaller than the row size shrinks the row size to the payload length, and this
        // new value is written back into data.
        if (data.MatrixFirmwareData.length < data.PackMaxLong_256)
        {
            data.PackMaxLong_256 = data.MatrixFirmwareData.length;
        }

        System.out.println("固件升级空间大小 ＝＝ " + data.MatrixFirmwareData.length);


        if (data.PackMaxLong_256 != 0)
        {
            // Ceiling division: 600 bytes with 256-byte rows gives 2 full rows plus a remainder,
            // so PackTotal = 3 and the last row holds 88 bytes followed by zero padding. An empty
            // file yields row size 0, PackTotal 0 and an empty table.
            data.PackTotal = data.MatrixFirmwareData.length / data.PackMaxLong_256;
            if (data.MatrixFirmwareData.length % data.PackMaxLong_256 != 0)
                data.PackTotal += 1;
        }
        else
        {
            data.PackTotal = 0;
        }
        data.UnPackingMatrixFirmwareData = new byte[data.PackTotal][data.PackMaxLong_256];

        // Fills the rows in order, moving to the next row after each full one.
        for (int i = 0; i < data.MatrixFirmwareData.length; i++)
        {
            data.UnPackingMatrixFirmwareData[rankx][ranky] = data.MatrixFirmwareData[i];
            ranky++;
            if (ranky > data.PackMaxLong_256 - 1)
            {
                rankx++;
                ranky = 0;
            }
        }
        // Re-arms the type 3 send path for the new data.
        data.isSendUnPackingOver = false;
    }
    /**
     * 拆包，输出结果存入 SWSBData@UnPackingMatrixFirmwareData，自定义数据
     * @param zimu  字模数据
     */
    public void Unpacking2(byte[] zimu,SWSBData data)
    {
        int rankx = 0;
        int ranky = 0;
        data.MatrixFirmwareData = zimu;
        if (zimu.length < data.PackMaxLong)
        {
            data.PackMaxLong = zimu.length;
        }

        System.out.println("空间大小 ＝＝ " + zimu.length);

        // InitData writes this value as the four-byte space field of a type 2, operation 1 packet.
        data.EffectSpace = zimu.length;


        if (data.PackMaxLong != 0)
        {
            data.PackTotal = data.MatrixFirmwareData.length / data.PackMaxLong;
            if (data.MatrixFirmwareData.length % data.PackMaxLong != 0)
                data.PackTotal += 1;
        }
        else
        {
            data.PackTotal = 0;
        }
        data.UnPackingMatrixFirmwareData = new byte[data.PackTotal][data.PackMaxLong];

        for (int i = 0; i < data.MatrixFirmwareData.length; i++)
        {
            data.UnPackingMatrixFirmwareData[rankx][ranky] = data.MatrixFirmwareData[i];
            ranky++;
            if (ranky > data.PackMaxLong - 1)
            {
                rankx++;
                ranky = 0;
            }
        }
        data.isSendUnPackingOver = false;
    }

    /**
     * 读取文件内容至字节数组
     * @param file  文件名
     * @return  文件内容
     */
    public static byte[] ReadFileToBytes(File file) {
        // Sizes the buffer from available() and reads once. On any exception the stack trace is
        // printed and the buffer is returned as it stands, which is an empty array if the file
        // could not be opened. The stream is closed in finally.
        FileInputStream fileInputStream = null;
        byte[] filecontent = new byte[0];
        try {
            fileInputStream = new FileInputStream(file);
            filecontent = new byte[fileInputStream.available()];
            fileInputStream.read(filecontent);
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filecontent;

    }
}
