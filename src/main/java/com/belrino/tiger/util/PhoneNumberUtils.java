/*
 * Static helpers for images, phone numbers, SIP names and the provisioned account. For images,
 * getBitmapSize reads only the stored dimensions. getBitmap uses those dimensions to pick a sample
 * size, then decodes, fits the result to the wanted box and rotates it by EXIF orientation.
 * saveBitmapFile writes that result as JPEG. Number parsing and validation use getRegionCountry,
 * which reads the current account from the ProvManager singleton, as the sub-account look-ups also
 * do. buildSipAddress and getAccountNameFromSip write and read the same name.type@host shape.
 */
package com.belrino.tiger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.CallLevel;
import com.belrino.tiger.api.ChannelInfo;
import com.belrino.tiger.prov.Account;
import com.belrino.tiger.prov.ProvManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class PhoneNumberUtils {

    /**
     * Host part of every SIP address built here; getAccountNameFromSip reads only the text before
     * the @.
     */
    private static final String kContactsAgent = "sipagent.example";
    /**
     * floor the value to minute
     * @return the value with the part below a whole minute cut off
     */
    public static long floorToMinute(long millisecond) {
        long value = millisecond;
        // Example: 125000 ms leaves remainder 5000, giving 120000. For negative input Java's
        // remainder is negative, so -30000 gives 0, moving toward zero.
        long delta = value % (60 * 1000);
        value -= delta;
        return value;
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; for example, 3dp
        // at density 1.5 gives 4.5 + 0.5, which is 5 px.
        return (int)(dp * density + 0.5f);
    }

    /**
     * Returns a downsampled, fitted and upright bitmap from a file: or content: URI. It returns
     * null when the stream cannot be opened, decoding or scaling fails, or the scheme is neither.
     * orgFileWidth and orgFileHeight must be the stored size, as getBitmapSize reports it. Each
     * intermediate bitmap that is not returned is recycled.
     */
    public static Bitmap getBitmap(Context ctx, Uri uri, int orgFileWidth, int orgFileHeight,
                                   int wantWidth, int wantHeight) {
        Bitmap bitmap = null;
        String filePath = null;
        InputStream is = null;
        Logger2.debug("getBitmap(), image uri = " + uri + ", origin width = " + orgFileWidth +
                ", origin height = " + orgFileHeight + ", req width = " + wantWidth +
                ", req height = " + wantHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;

        if ("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
            try {
                ExifInterface exif = new ExifInterface(filePath);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                // A 90 or 270 degree image is stored sideways, so the wanted size is swapped to
                // bound the stored pixels; after rotation the result fits the box the caller asked
                // for.
                if (ExifInterface.ORIENTATION_ROTATE_90 == orientation ||
                        ExifInterface.ORIENTATION_ROTATE_270 == orientation) {
                    int tmp = wantHeight;
                    wantHeight = wantWidth;
                    wantWidth = tmp;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            orientation = ExifInterface.ORIENTATION_UNDEFINED;
        }
        // The sample size comes from the stored dimensions; the decoder shrinks each side by that
        // factor before the exact scaling below.
        options.inSampleSize = calculateInSampleSize(orgFileWidth, orgFileHeight, wantWidth, wantHeight);
        Logger2.debug("getBitmap(), inSampleSize = " + options.inSampleSize + "degree = " + orientation);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        // RGB_565 stores two bytes per pixel and no alpha, which is half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap rawBitmap = null;
        // A scheme other than file or content leaves rawBitmap null, so the method returns null.
        if ("file".equals(uri.getScheme())) {
            rawBitmap = BitmapFactory.decodeFile(filePath, options);
        } else if ("content".equals(uri.getScheme())) {
            try {
                 is = ctx.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger2.debug("getBitmap(), openInputStream() failed, file not found");
                return bitmap;
            } catch (SecurityException e) {
                e.printStackTrace();
                Logger2.debug("getBitmap(), openInputStream() failed, security exception happen");
                return bitmap;
            }

            try {
                rawBitmap = BitmapFactory.decodeStream(is, null, options);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Logger2.debug("getBitmap(), degree = " + orientation);
        if (rawBitmap != null) {
            int newFileWidth = 0;
            int newFileHeight = 0;

            // This is an aspect-preserving fit in which the side that overflows the box more sets
            // the scale; the products use long so large sizes cannot overflow. Example: fitting
            // 4000x3000 into 800x800 compares 3200000 with 2400000, so the width becomes 800 and
            // the height 800*3000/4000 = 600. An image already inside the box keeps its size and
            // is never enlarged.
            if (orgFileWidth > wantWidth || orgFileHeight > wantHeight ) {
                if ((long) orgFileWidth * wantHeight > (long) orgFileHeight * wantWidth) {
                    newFileWidth = wantWidth;
                    newFileHeight = wantWidth * orgFileHeight /orgFileWidth;
                } else {
                    newFileHeight = wantHeight;
                    newFileWidth = wantHeight * orgFileWidth /orgFileHeight;
                }
            } else {
                newFileWidth = orgFileWidth;
                newFileHeight = orgFileHeight;
            }
            Logger2.debug("getBitmap(), new file width = " + newFileWidth + ", new file height = " + newFileHeight);
            Bitmap scaledBitmap = null;
            try {
                scaledBitmap = Bitmap.createScaledBitmap(rawBitmap, newFileWidth, newFileHeight, true);
                if (scaledBitmap == null) {
                    Logger2.debug("getBitmap(), Bitmap.createScaledBitmap() failed");
                    return bitmap;
                }
                Logger2.debug("getBitmap(), created image width = " + scaledBitmap.getWidth() + ", height = " + scaledBitmap.getHeight());
            } finally {
                // createScaledBitmap can return its source when no scaling is needed, so the raw
                // bitmap is recycled only when a new one was made.
                if( rawBitmap != scaledBitmap){
                    if(rawBitmap != null && !rawBitmap.isRecycled()) {
                        rawBitmap.recycle();
                    }
                }
            }
            try {
                // Only the three rotation cases create a new bitmap; flips and UNDEFINED return
                // the scaled bitmap as it is.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                            bitmap = rotateBitmap(scaledBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = rotateBitmap(scaledBitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = rotateBitmap(scaledBitmap, 270);
                        break;
                    default:
                        bitmap = scaledBitmap;
                        break;
                }
            } finally {
                if (bitmap != scaledBitmap && scaledBitmap != null && !scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                }
                System.gc();
            }
        }else{
            Logger2.debug("getBitmap(), BitmapFactory.decodeFile() failed");
        }
        return bitmap;
    }
    /**
     * Keeps doubling while half the stored size divided by the factor still exceeds the wanted
     * size on either side. Example: 4000x3000 wanted at 800x800 halves to 2000 and 1500. The
     * factor goes 1 to 2 (1500 > 800), then 2 to 4 (2000/2 = 1000 > 800), and stops at 4 because
     * 500 and 750 fit. The decode is then 1000x750.
     */
    public static int calculateInSampleSize(int realWidth, int realHeight, int wantWidth, int wantHeight) {
        int inSampleSize = 1;

        if (realHeight > wantHeight || realWidth > wantWidth) {
            // Double the sample size while the halved dimensions are still larger than requested
            final int heightRatio = realHeight / 2;
            final int widthRatio = realWidth / 2;

            while ((heightRatio / inSampleSize > wantHeight) || (widthRatio / inSampleSize > wantWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * createBitmap sizes the output to the rotated bounds, so 90 and 270 swap width and height.
     * The source is left for the caller to recycle, as getBitmap does.
     */
    public static Bitmap rotateBitmap(Bitmap origin, int degrees) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        return newBM;
    }
    /**
     * Uses the account's region code when it is set. When the code is empty, the account has a
     * Google address and its Gtalk channel is at GTALK_AND_GVOICE_CALL_MSG level, the result is
     * the US. Otherwise, and when there is no account, it is the device locale's country, which
     * may be empty.
     */
    public static String getRegionCountry() {
        ProvManager providerManager = ProvManager.peekInstance();
        Account account = (Account) providerManager.getAccount();
        String country = null;
        if (account != null) {
            String regionCode = account.getRegionCode();
            if (regionCode.length() == 0) {
                // account.getRegionCode() is empty
                if (account.hasAddress(AddressType.GOOGLE)) {
                    ChannelInfo gtalk = providerManager.getGtalkAccount();
                    if (gtalk != null) {
                        if (gtalk.getCallLevel() == CallLevel.GTALK_AND_GVOICE_CALL_MSG) {
                            country = Locale.US.getCountry();
                        }
                    }
                }
                if (country == null) {
                    country = Locale.getDefault().getCountry();
                }
            } else {
                country = regionCode;
            }
        } else {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }


    public static String buildSipAddress(int addrType, String addr) {
        String sipName = null;

        String name = addr;
        if (name == null) {
            return sipName;
        }
        if (name.contains("@")) {
            try {
                name = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        sipName = String.format("sip:%s.%s@%s", name, addrType, kContactsAgent);
        return sipName;
    }
    public static String buildSipAddressWithPrefix(int addrType, String addr, String prefix) {
        String sipName = null;

        if (prefix == null || addr == null || addr.length() < 6) {
            return sipName;
        }
        String s = prefix + "." + addr.substring(addr.length() - 6);
        sipName = String.format("sip:%s.%s@%s", s, addrType, kContactsAgent);
        return sipName;
    }

    /**
     * get the country code of phone number
     */
    public static String getCountryCodeOf(String phoneNum, Context ctx) {
        String ret = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumber number = null;
        try {
            // A number without an international prefix is read as a national number of the
            // getRegionCountry region, so it gets that region's code. A parse failure leaves the
            // result empty.
            number = phoneUtil.parse(phoneNum, getRegionCountry());
            ret = "+" + number.getCountryCode();
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * True for a number written with its country code, that is starting with "+" or "00".
     */
    public static boolean hasCountryCode(String phoneNum) {
        return phoneNum != null && (phoneNum.startsWith("+") || phoneNum.startsWith("00"));
    }

    /**
     * The national significant number of a number written with its country code; the number as
     * given when it does not parse.
     */
    public static String removeCountryCode(String phoneNum) {
        // Rewriting a leading 00 to + makes libphonenumber read the number as international
        // whatever the region's exit code is; for example, 0049301234 becomes +49301234. On
        // failure the input is returned untouched, with its 00 still in place.
        String number = phoneNum.startsWith("00") ? "+" + phoneNum.substring(2) : phoneNum;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            return phoneUtil.getNationalSignificantNumber(phoneUtil.parse(number, getRegionCountry()));
        } catch (NumberParseException e) {
            e.printStackTrace();
            return phoneNum;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isAvailable());
    }

    /**
     * Writes the getBitmap result as JPEG and recycles it in every case, so the caller gets only
     * the flag. It returns false when decoding or writing fails; quality is passed to
     * Bitmap.compress, which takes 0 to 100.
     */
    public static boolean saveBitmapFile(Context ctx, Uri originFilePath, String newFilePath, int orgFileWidth,
                                         int orgFileHeight, int wantWidth, int wantHeight, int quality) {
        Logger2.debug("getBitmapFile(), origin file path = " + originFilePath +
                ", new file path = " + newFilePath +
                ", origin width = " + orgFileWidth +
                ", origin height = " + orgFileHeight +
                ", req width = " + wantWidth +
                ", req height = " + wantHeight +
                ", image quality = " + quality);
        Bitmap bitmap = null;
        try {
            bitmap = getBitmap(ctx, originFilePath, orgFileWidth, orgFileHeight, wantWidth, wantHeight);
            if (bitmap == null) {
                Logger2.debug("getBitmapFile(), Bitmap.createScaledBitmap() failed");
                return false;
            } else {
                Logger2.debug("getBitmapFile(), created image width = " + bitmap.getWidth() +
                        ", height = " + bitmap.getHeight());
            }

            if (!createNewBitmapFile(bitmap, newFilePath, quality)) {
                Logger2.debug("getBitmapFile(), createNewBitmapFile() failed");
                return false;
            }
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            System.gc();
        }

        return true;
    }

    /**
     * Always writes JPEG, whatever the path's extension. FileOutputStream creates or truncates the
     * file first, so a failed compress can leave an empty or partial file. The result is true only
     * when compress reports success and flush does not throw, and the stream is closed in every
     * case.
     */
    public static boolean createNewBitmapFile(Bitmap bitmap, String filePath, int quality) {
        Logger2.debug("createNewBitmapFile(), bitmap = " + bitmap +
                ", file path = " + filePath +
                ", image quality = " + quality);
        boolean ret = false;
        File bitmapFile = new File(filePath);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(bitmapFile);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)) {
                output.flush();
                ret =  true;
            }
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Encodes in memory and returns the encoded bytes; bm is not recycled.
     */
    public static byte[] bitmapToBytes( Bitmap bm, Bitmap.CompressFormat format, int quality ){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(format , quality, baos );
        return baos.toByteArray();
    }

    /**
     * The bytes use the platform default charset, and null or empty input gives null rather than
     * an empty array. Closing the gzip stream writes its trailer, so it must come before
     * toByteArray; after an IOException the bytes written so far are returned.
     */
    public static byte[] gzipCompress(String value) {
        byte[] out = null;
        if (value != null && value.length() > 0) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipStream;
            try {
                gzipStream = new GZIPOutputStream(outputStream);
                gzipStream.write(value.getBytes());

                gzipStream.close();
            } catch (IOException e) {
                Logger2.error("IOException : " + value);
            }
            Logger2.verbose("outbyteArray:" + outputStream.toByteArray().length);
            out = outputStream.toByteArray();
        }
        return out;
    }

    /**
     * Reads only the image header and returns {width, height} in stored orientation, without EXIF
     * rotation, which is the form getBitmap expects. It returns null for a null URI, a scheme
     * other than file or content, or a content stream that cannot be opened.
     */
    public static int[] getBitmapSize(Context ctx, Uri imageUri) {
        int[] newBitmapWidthAndLength = null;
        if (imageUri != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream is = null;
            Logger2.debug("getBitmapFileWidthAndLength(), file uri = " + imageUri +
                    ", scheme = " + imageUri.getScheme());
            if ("file".equals(imageUri.getScheme())) {
                String fileUri = imageUri.getPath();
                BitmapFactory.decodeFile(fileUri, options);
            } else if ("content".equals(imageUri.getScheme())) {
                try {
                    is = ctx.getContentResolver().openInputStream(imageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Logger2.debug("getBitmapFileWidthAndLength(), openInputStream() failed, file not found");
                    return newBitmapWidthAndLength;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    Logger2.debug("getBitmapFileWidthAndLength(), openInputStream() failed, security exception happen");
                    return newBitmapWidthAndLength;
                }

                try {
                    BitmapFactory.decodeStream(is, null, options);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                return newBitmapWidthAndLength;
            }
            // 大小
            newBitmapWidthAndLength = new int[]{options.outWidth,options.outHeight};
        }
        return newBitmapWidthAndLength;
    }

    private static final String AB = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Builds 16 characters, each picked uniformly from the 36 in AB. Random is seeded with the
     * current millisecond, so two calls in the same millisecond return the same string.
     */
    public static String randomString() {
        int strLength = 16;
        int len = AB.length();
        StringBuilder sb = new StringBuilder(strLength);
        Random rnd = new Random(System.currentTimeMillis());
        for (int i = 0; i < strLength; i++)
            sb.append(AB.charAt(rnd.nextInt(len)));
        return sb.toString();
    }

    public static String getPasswordFor(String addr) {
        ProvManager providerManager = ProvManager.peekInstance();
        // Returns null when there is no account or no sub-account for addr.
        Account account = (Account) providerManager.getAccount();
        if (account == null) {
            return null;
        }
        AccountInfo sub = account.findSubAccount(addr);
        return sub == null ? null : sub.getPassword();
    }

    /**
     * The SIP name (IMPU) of the current account's sub-account named accountName, or null when
     * there is no account or no such sub-account.
     */
    public static String getLocalUri(String accountName) {
        ProvManager providerManager = ProvManager.peekInstance();
        Account account = (Account) providerManager.getAccount();
        if (account == null) {
            return null;
        }
        AccountInfo sub = account.findSubAccount(accountName);
        return sub == null ? null : sub.getImpu();
    }

    /**
     * The current account's id, as the SIP proxy and relay look-ups name the user; "" when there
     * is no account.
     */
    public static String getUserId() {
        Account account = (Account) ProvManager.peekInstance().getAccount();
        return account == null ? "" : account.getAccountId();
    }

    /**
     * A dialled number as the user part of a SIP address: the separators (spaces, dashes,
     * brackets) dropped.
     */
    public static String toSipAddress(String number) {
        return android.telephony.PhoneNumberUtils.stripSeparators(number);
    }

    public static String getAccountNameFromSip(String sipName) {
        if (sipName == null) {
            return null;
        }
        String[] parts = splitSipName(sipName);
        if (parts == null || parts.length <= 1) {
            return null;
        }
        if (sipName.contains("%40")) {//include alias
            // email address sip
            String add = "";
            for (int i = 0; i < parts.length - 1; i++) {
                if (i > 0) {
                    add += ".";
                }
                add += parts[i];
            }
            return Uri.decode(add);
        } else if (parts.length == 3 || parts.length == 2) {//First.Last.User: or First.User
            return parts[0];
        }
        return null;
    }

    /**
     * The pattern takes the first run of non-colon characters that ends just before an @, so
     * sip:x.y@h yields x.y. A string with no @ gives null, and the split is on literal dots.
     */
    public static String[] splitSipName(String sipName) {
        // extract "xxx.yyy" from sip: xxx.yyy@yyy.yyy
        Pattern pattern = Pattern.compile("[^:]*(?=@)");
        Matcher matcher = pattern.matcher(sipName);
        return matcher.find() ? matcher.group().split("\\.") : null;
    }

    public static boolean isValidNumber(String oriPhoneNumber) {
        String region = getRegionCountry();
        // Validity depends on the region from getRegionCountry, so the same digits can pass or
        // fail with a different account or locale.
        PhoneNumberFormatter formatter = PhoneNumberFormatter.getInstance(region);
        return formatter.isValidNumber(oriPhoneNumber);
    }

    public static String normalizeNumber(String oriPhoneNumber) {
        String region = getRegionCountry();
        // The result depends on the same region as isValidNumber.
        PhoneNumberFormatter formatter = PhoneNumberFormatter.getInstance(region);
        return formatter.normalizeNumber(oriPhoneNumber);
    }


    public static long getUtcTimeFromGmt(String gmtTime) {
        long ret;
        // The pattern reads a day name, day, month name, year, time and zone name. Locale.ENGLISH
        // keeps the names English whatever the device language. A new formatter per call is needed
        // because SimpleDateFormat is not thread-safe. The result is epoch milliseconds, or -1
        // when parsing fails.
        SimpleDateFormat gmtSdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        try {
            Date gmtDate = gmtSdf.parse(gmtTime);
            ret = gmtDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            ret = -1;
            Logger2.debug("getUTCTimeFromGMT(), parse date failed, ParseException happens");
        }
        return ret;
    }

    public static boolean ensureDirExists(String path) {
        // Returns true when anything, file or directory, already exists at path, or when mkdirs
        // creates it along with missing parents.
        boolean ret = true;
        File destDir = new File(path);
        if (!destDir.exists()) {
            ret = destDir.mkdirs();
        }
        return ret;
    }

    public static boolean hasSubAccountForSip(String sipName) {
        // Returns true only when the account holds a non-empty sub-account id for the name that
        // getAccountNameFromSip extracts, and false when there is no account.
        boolean ret = false;

        ProvManager providerManager = ProvManager.peekInstance();
        Account account = (Account) providerManager.getAccount();
        if (account != null) {
            String subAccName = PhoneNumberUtils.getAccountNameFromSip(sipName);
            Logger2.debug("sipName = " + sipName + ", accountName = " + subAccName);
            if (!TextUtils.isEmpty(account.getSubAccountIdByName(subAccName))) {
                ret = true;
            }
        }
        return ret;
    }

}
