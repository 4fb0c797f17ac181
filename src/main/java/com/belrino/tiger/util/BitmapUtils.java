package com.belrino.tiger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.tormerio.log.Logger2;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Decoding helpers for photo bytes held in memory: sampled decode, EXIF rotation and rounded
 * corners for avatars.
 */
public class BitmapUtils {

    /**
     * Corner radius of rounded avatars, in dp.
     */
    private static final float CORNER_RADIUS_DP = 5f;

    /**
     * Rotation in degrees written in the photo's EXIF data: 0, 90, 180 or 270; 0 when there is
     * none or it can't be read.
     */
    public static int getExifOrientation(byte[] data) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger2.debug("getExifOrientation(), " + e);
            return 0;
        }
    }

    /**
     * The decoder only honours powers of two, so the wanted size is rounded down to one; a
     * sideways photo (90 or 270) keeps the same size, as its sides only swap.
     */
    public static int adjustSampleSize(int exifOrientation, int sampleSize) {
        if (sampleSize <= 1) {
            return 1;
        }
        return Integer.highestOneBit(sampleSize);
    }

    /**
     * Decodes at 1/sampleSize of each side, turned upright by the EXIF rotation. Null when the
     * bytes are no image.
     */
    public static Bitmap decodeSampledBitmap(byte[] data, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize <= 0 ? 1 : sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int degrees = getExifOrientation(data);
        if (bitmap != null && degrees != 0) {
            Bitmap rotated = PhoneNumberUtils.rotateBitmap(bitmap, degrees);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    /**
     * sampleSize -1 (or any value below 1) decodes at full size.
     */
    public static Bitmap decodeBytes(byte[] data, int sampleSize) {
        if (data == null || data.length == 0) {
            return null;
        }
        return decodeSampledBitmap(data, sampleSize < 1 ? 1 : sampleSize);
    }

    /**
     * A copy of the bitmap with rounded corners; null for a null bitmap.
     */
    public static Bitmap roundCorners(Context context, Bitmap src) {
        if (src == null) {
            return null;
        }
        float radius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        return output;
    }
}
