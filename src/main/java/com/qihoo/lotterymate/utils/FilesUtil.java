package com.qihoo.lotterymate.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files that Fresco has already downloaded into its disk caches.
 */
public class FilesUtil {

    private Context mContext;

    public FilesUtil(Context context) {
        mContext = context;
    }

    public static boolean isImageDownloadedByFresco(Uri uri) {
        return getFrescoCachedImageOnDisk(uri) != null;
    }

    /**
     * The cached file of this image, from the main or the small-image disk cache; null when it is
     * in neither.
     */
    public static File getFrescoCachedImageOnDisk(Uri uri) {
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
        ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
        BinaryResource resource = factory.getMainFileCache().getResource(cacheKey);
        if (resource == null) {
            resource = factory.getSmallImageFileCache().getResource(cacheKey);
        }
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    /**
     * 保存图片到相册: copies the image Fresco has downloaded from this address into the pictures
     * folder and tells the media scanner. False when it is not downloaded or cannot be copied.
     */
    public boolean savePic(String url) {
        File cached = getFrescoCachedImageOnDisk(Uri.parse(url));
        if (cached == null) {
            return false;
        }
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        InputStream in = null;
        OutputStream out = null;
        try {
            String type = FileType.getFileType(cached.getPath());
            File file = new File(folder, "IMG_" + System.currentTimeMillis() + "." + (type.length() > 0 ? type : "jpg"));
            folder.mkdirs();
            in = new FileInputStream(cached);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
