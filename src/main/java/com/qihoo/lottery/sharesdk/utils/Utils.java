/*
 * Static helpers that read strings, drawables and string arrays through the context held by the
 * ShareSdk singleton, and that encode bitmaps as PNG into a byte array or a file. The resource
 * helpers need that context to be set first, which App.initShareSDK does at startup. Both encoders
 * can recycle the bitmap they are given.
 */
package com.qihoo.lottery.sharesdk.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.qihoo.lottery.sharesdk.api.ShareSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    /**
     * A zero or negative id returns null without any lookup, and the two helpers below use the
     * same guard.
     */
    public static String getResString(int resId) {
        return resId <= 0 ? null : ShareSdk.getInstance().getContext().getString(resId);
    }

    public static Drawable getResDrawable(int resId) {
        return resId <= 0 ? null : getResources().getDrawable(resId);
    }

    public static String[] getResStringArray(int resId) {
        return resId <= 0 ? null : getResources().getStringArray(resId);
    }

    public static Resources getResources() {
        return ShareSdk.getInstance().getContext().getResources();
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compression has to run before the optional recycle, because a recycled bitmap can no
        // longer be encoded. PNG is lossless, so the quality of 100 is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            Log.d("", e.toString());
        }

        return result;
    }

    public static int getBitmapByteCount(Bitmap bitmap) {
        // A null or recycled bitmap counts as 0. Otherwise the result is the row stride times the
        // height, so 400 bytes per row and 50 rows give 20000.
        return null == bitmap || bitmap.isRecycled() ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Returns false for a null bitmap or a failed write. A non-null bitmap is always recycled in the finally
     * block, so the caller must not draw it afterwards.
     */
    public static boolean saveBitmapLocalTemp(String strFileNameWithPath, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }

        File file = new File(strFileNameWithPath);
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (FileNotFoundException e) {
            Log.d("", e.toString());

        } catch (Exception e) {
            Log.d("", e.toString());

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failed close overrides a successful compress, because buffered bytes may
                    // not have reached the file.
                    saved = false;
                    Log.d("", e.toString());
                }
            }

            bitmap.recycle();
        }

        return saved;
    }
}
