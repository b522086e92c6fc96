/*
 * XOR-scrambles a byte array in 16-byte blocks against a key of int values, and turns a key string
 * into bytes with String.getBytes, which uses the platform default charset. SendData in
 * SWSBAnalysisSendRule calls both to encrypt everything after the packet header. main runs
 * Algorithm once over a fixed hex sample and prints the result.
 */
package com.by.world.utils.led;

public class SWSBEncryptionAlgorithm {
    boolean isEnd = false;

    /**
     * 加密算法（按16字节分组与密钥异或）
     * @param bytedata  需要加密的数据
     * @param length    参与加密的长度
     * @param key       密钥
     * @return  加密后数据；length 为 0 时返回 null
     */
    public static byte[] Algorithm(byte[] bytedata,int length,int[] key){
        byte[] Encryptiondata;
        if (length == 0){
            Encryptiondata = null;
        }else {
            Encryptiondata = new byte[bytedata.length];

            int[] intdata = new int[bytedata.length];
            for (int i = 0; i < bytedata.length; i++) {
                intdata[i] = bytedata[i] & 0x00FF;
            }

            for (int k = 0; k < length; k+=16){
                for (int r = 0; r < 16; r++) {
                    intdata[r+k] ^= key[r];
                    if (r+k == length - 1){
                        break;
                    }
                }
            }
            for (int e = 0; e < intdata.length; e++) {
                Encryptiondata[e] = IntToByte(intdata[e])[3];
            }
        }
        return Encryptiondata;
    }

    /**
     * 密钥数据转换
     * @param str   加密秘钥
     * @return  加密秘钥转换后; 加密算法需求的加密字节码
     */
    public static byte[] SumStrAscii(String str){
        return str.getBytes();
    }


    /**
     * 将int值转成字节数组（高位在前）
     * @param num   需要转换的int值
     * @return      4字节数组
     */
    private static byte[] IntToByte(int num) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((num >> 24) & 0xFF);
        bytes[1] = (byte) ((num >> 16) & 0xFF);
        bytes[2] = (byte) ((num >> 8) & 0xFF);
        bytes[3] = (byte) (num & 0xFF);
        return bytes;
    }

    public static void main(String[] args) {
        String data = "56 51 41 50 4d 47 47 47 6e 6c 77 76 6e 6e 66 76 57 53 42 c5 06";
        data = data.replaceAll(" ","");
        byte[] myBytedata;

        System.out.println();

        myBytedata = new SWSBData().HexStr2Bytes(data);


        int[] key = {'P','L','A','C','E','H','O','L','D','E','R','_','K','E','Y','_'};

        System.out.println(java.util.Arrays.toString(Algorithm(myBytedata,myBytedata.length,key)));

    }

}
