/*
 * Turns bracketed tags such as "[name]" in text into inline images. findEmojiTags finds each "[" …
 * "]" pair with no "[" between them and keeps those whose inner text matches a PNG file under
 * emoticon/emoji/items, ignoring case. It records each match's start, length and name. toSpannable
 * loads each matching PNG and covers the tag's characters with an ImageSpan. The list of names is
 * read from assets once, on first use.
 */
package com.tormerio.emoticon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.tormerio.util.AppContext;
import com.tormerio.log.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EmojiParser {

    /**
     * Filled once from the asset listing; if the listing fails it stays empty and is not retried,
     * so no tag then matches.
     */
    private static ArrayList emojiNames;

    @SuppressLint("DefaultLocale")
    public static SpannableString toSpannable(Context context, String text) {
        SpannableString result = new SpannableString(text);

        ArrayList metas = EmojiParser.findEmojiTags(text);
        if (metas != null) {
            Logger2.debug("emoji parsed: " + metas.toString());

            for (int i = 0; i < metas.size(); ++i) {
                Map meta = (Map) metas.get(i);
                String name = meta.get("name").toString().toLowerCase();
                int from = (Integer) meta.get("from");
                int length = (Integer) meta.get("length");

                // loadBitmap returns null when the asset cannot be opened.
                Bitmap bm = EmojiParser.loadBitmap(context, "emoticon/emoji/items/" + name + ".png");
                Logger2.debug("emoticon/emoji/items/" + name + ".png");
                ImageSpan span = new ImageSpan(AppContext.context, bm);
                // The span covers from the "[" through the "]", so the image replaces the whole
                // tag.
                result.setSpan(span, from, from + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isEmojiName(String name) {
        if (EmojiParser.emojiNames == null) {
            EmojiParser.emojiNames = new ArrayList();

            try {
                AssetManager mng = AppContext.context.getAssets();
                String[] files = mng.list("emoticon/emoji/items");
                for (String file : files) {
                    // Names are stored lowercase without ".png", matching the lowercased lookup.
                    String n = file.toLowerCase().replace(".png", "");
                    EmojiParser.emojiNames.add(n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return EmojiParser.emojiNames.contains(name.toLowerCase());
    }

    public static Bitmap loadBitmap(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
        }

        return bitmap;
    }

    public static ArrayList findEmojiTags(String text) {
        ArrayList matches = new ArrayList();

        // Example: for "a[b[smile]c" the "[" at 1 is skipped because another "[" at 3 comes before
        // the "]" at 9; the "[" at 3 then yields name "smile", from 3, length 7.
        int encFlag = text.indexOf("[", 0);
        while (encFlag >= 0) {
            int fromIndex = encFlag;
            int endIndex = text.indexOf("]", fromIndex + 1);

            if (endIndex < 0) {
                // An unmatched "[" ends the scan; no later tags are looked for.
                break;
            }

            // the next tag search starts from the next "[" after this one
            int checkFlag = text.indexOf("[", fromIndex + 1);
            encFlag = checkFlag;
            if (checkFlag < 0 || checkFlag > endIndex) {
                String name = text.substring(fromIndex + 1, endIndex);
                if (EmojiParser.isEmojiName(name)) {
                    Map meta = new HashMap();
                    meta.put("from", fromIndex);
                    meta.put("length", endIndex + 1 - fromIndex);
                    meta.put("name", name);
                    matches.add(meta);

                    Logger2.debug("name=" + name + " " + fromIndex + " -> " + endIndex + "  " + text);
                }
            }
        }

        // Returns null, not an empty list, when nothing matched; toSpannable checks for this.
        return matches.isEmpty() ? null : matches;
    }
}
