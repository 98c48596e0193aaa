/*
 * Writes bitmaps to files as JPEG. writeBitmap stores a bitmap the caller already holds at full
 * quality. compressImage first reads only the source image's size, then decodes it downsampled by
 * a power of two and writes it at quality 80. Both go through write, which opens the stream,
 * compresses into it and closes it, and reports success as a boolean.
 */
package com.jaltania.jcsaler.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltania.jcsaler.log.ALog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存与压缩工具
 * 
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /** 压缩后图片最长边的上限（像素） */
    private static final int MAX_SIDE = 800;

    /** 压缩时的JPEG质量 */
    private static final int COMPRESS_QUALITY = 80;

    /**
     * 把图片以JPEG格式写到文件
     * 
     * @param bitmap 图片
     * @param path 文件路径
     * @return 写成功时返回path，否则返回null
     */
    public static String writeBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        // Quality 100 is the highest JPEG setting. A null result means either there was no bitmap
        // or the write failed.
        return write(bitmap, path, 100) ? path : null;
    }

    /**
     * 压缩图片：按比例缩小到最长边不超过800像素，再以JPEG写到目标文件
     * 
     * @param srcPath 原图路径
     * @param dstPath 压缩后图片路径
     * @return 成功时返回dstPath，否则返回null
     */
    public static String compressImage(String srcPath, String dstPath) {
        if (srcPath == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decoder fills only outWidth and outHeight and returns
        // no pixels. If the file can't be read, both stay at -1, the loop below never runs, and
        // the full decode then returns null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int sampleSize = 1;
        // Doubles the sample size until the longest side divided by it is at most 800. For
        // 3000x2000 the steps are 3000, then 1500, then 750, so sampleSize is 4 and the result is
        // about 750x500.
        while (Math.max(opts.outWidth, opts.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // The same options object is reused, so the bounds-only flag must be cleared before the
        // real decode.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            return null;
        }
        boolean written = write(bitmap, dstPath, COMPRESS_QUALITY);
        // This bitmap is never handed out, so it is recycled right after the write, whether or not
        // the write succeeded.
        bitmap.recycle();
        return written ? dstPath : null;
    }

    /**
     * Returns false when the file can't be opened. A failure to close is only logged, so the
     * compress result still stands.
     */
    private static boolean write(Bitmap bitmap, String path, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            ALog.e(TAG, "write bitmap error", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ALog.e(TAG, "close error", e);
                }
            }
        }
    }
}
