package com.by.world.utils.pics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bluetooth.led.util.MyConstant;

/**
 * Packs the page images that CutImageutil saved into dot-matrix data for the sign.
 */
public class IMGMAIN {
    public static final int PAGE_WIDTH = 128;
    public static final int PAGE_HEIGHT = 38;
    /**
     * 128 * 38 pixels at one bit each: 608 bytes.
     */
    public static final int PAGE_BYTES = PAGE_WIDTH * PAGE_HEIGHT / 8;

    /**
     * Reads TEMP_DIR/LedTextOK_&lt;time_num&gt;&lt;i&gt;.png for each page i and packs it row by
     * row, one bit a pixel, the leftmost pixel in the highest bit. A dark pixel is a lit LED.
     */
    public static byte[] dzPacH(IMGMAIN imgMain, int page, long time_num) {
        byte[] data = new byte[page * PAGE_BYTES];
        for (int i = 0; i < page; i++) {
            Bitmap bmp = BitmapFactory.decodeFile(MyConstant.TEMP_DIR + "LedTextOK_" + time_num + i + ".png");
            int offset = i * PAGE_BYTES;
            for (int y = 0; y < PAGE_HEIGHT; y++) {
                for (int x = 0; x < PAGE_WIDTH; x++) {
                    int pixel = bmp.getPixel(x, y);
                    int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                    if (gray < 128) {
                        int bit = y * PAGE_WIDTH + x;
                        data[offset + bit / 8] |= (byte) (0x80 >> (bit % 8));
                    }
                }
            }
        }
        return data;
    }
}
