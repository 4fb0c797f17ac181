/*
 * Model of one emoji or sticker: its name, group id, version, type and where its image files live.
 * Image paths are built from the type, basePath and name, and are loaded through EmoticonUtils
 * from assets or from the filesystem. createView builds the grid cell, attaching either the
 * repeating delete behaviour or a selection click. The unique id joins group, version and name and
 * drives equals. setType must be called before getIcon or getBitmap, which return null for any
 * type other than EMOJI or STICKER.
 */
package com.tormerio.emoticon.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hitalkphone.hitalk.R;
import com.tormerio.emoticon.EmoticonGroupType;
import com.tormerio.emoticon.EmoticonUtils;
import com.tormerio.emoticon.ui.EmoticonViewListener;
import com.tormerio.emoticon.data.model.DownloadStatus;
import com.tormerio.emoticon.data.model.Size;

import java.util.ArrayList;

public class Emoticon {
    /**
     * Filled lazily by getSize and then reused.
     */
    protected Size size;
    protected String version = "";
    protected String name = "";
    protected String groupId = "";
    protected EmoticonGroupType type;
    protected DownloadStatus action;
    /**
     * Prepended with no separator added, so it must end with "/" for the paths to resolve.
     */
    protected String basePath = "";
    /**
     * true reads through AssetManager; false treats the built path as a filesystem path.
     */
    protected boolean useAssets = true;

    public void setIndex(int index) {

    }

    public void setBasePath(String path) {
        basePath = path;
    }

    public void setUseAssets(boolean useAssets) {
        this.useAssets = useAssets;
    }

    @SuppressLint("DefaultLocale")
    public Drawable getIcon(final Context context) {
        String fileName = null;
        if (type == EmoticonGroupType.EMOJI) {
            // Emoji names are lowercased: basePath "emoticon/emoji/" with name "Smile" gives
            // "emoticon/emoji/icons/smile.png".
            fileName = basePath
                    + "icons/"
                    + name.toLowerCase()
                    + ".png";
            return EmoticonUtils.loadDrawable(context,
                    fileName,
                    useAssets);
        } else if (type == EmoticonGroupType.STICKER) {
            // Sticker names keep their case and name both a folder and the file: "/x/stickers/"
            // with "Cat" gives "/x/stickers/Cat/Cat_icon.png".
            fileName = basePath
                    + name
                    + "/"
                    + name + "_icon.png";
            return EmoticonUtils.loadDrawable(context,
                    fileName,
                    useAssets);
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    public Bitmap getBitmap(final Context context) {
        String fileName = null;
        if (type == EmoticonGroupType.EMOJI) {
            fileName = basePath
                    + "items/"
                    + name.toLowerCase()
                    + ".png";
            return EmoticonUtils.loadBitmap(context,
                    fileName,
                    useAssets);
        } else if (type == EmoticonGroupType.STICKER) {
            fileName = basePath
                    + name
                    + "/"
                    + name
                    + ".png";
            return EmoticonUtils.loadBitmap(context,
                    fileName,
                    useAssets);
        }
        return null;
    }

    public void setAction(int action) {
        this.action = DownloadStatus.fromCode(action);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * The image is decoded only on the first call; later calls return the cached Size, which
     * EmoticonMetadata relies on when it calls this three times.
     */
    public Size getSize(Context context) {
        if (size == null) {
            Bitmap bitmap = getBitmap(context);
            size = new Size(bitmap.getWidth(), bitmap.getHeight());
        }
        return size;
    }

    public String getName() {
        return name;
    }

    public EmoticonGroupType getType() {
        return type;
    }

    public void setType(int type) {
        this.type = EmoticonGroupType.fromCode(type);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        // For example, name "Smile" gives "[Smile]".
        return "[" + name + "]";
    }

    /**
     * An empty name gives a blank cell with no background, image or listener, still sized so the
     * row stays aligned. The name "Delete" gets the delete icon and repeat-on-hold; every other
     * name gets its icon and a selection click.
     */
    public View createView(final Context context, int index, int height, final EmoticonViewListener callback) {
        ImageView view = new ImageView(context);
        if (!TextUtils.isEmpty(name)) {
            view.setBackgroundResource(R.drawable.selector_lib_emoticon_clicked);
            if (name.equals("Delete")) {
                view.setLongClickable(true);
                view.setImageDrawable(EmoticonUtils.getDeleteIcon(context));
                // The key fires once on touch, again after 500 ms, and then every 100 ms while
                // held.
                RepeatTouchListener listener = new RepeatTouchListener(500, 100, new DeleteClickListener(this, callback));
                view.setOnTouchListener(listener);
            } else {
                view.setImageDrawable(getIcon(context));
                view.setOnClickListener(new EmoticonClickListener(this, callback));
            }
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // Weight 1 with matching width makes cells in a row share its width equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height, 1);
        view.setLayoutParams(layoutParams);

        int padding = EmoticonUtils.dpToPx(context, 2);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * Stickers only: a one-element list holding the metadata map. Any other type gives null.
     */
    public ArrayList getMetadataList(Context context) {
        if (type == EmoticonGroupType.STICKER) {
            EmoticonMetadata emoticonMetadata = new EmoticonMetadata(context, this);
            ArrayList list = new ArrayList();
            list.add(emoticonMetadata.getData());
            return list;
        }
        return null;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUniqueId() {
        // For example, group "g1", version "2" and name "Cat" give "g1.2.Cat".
        return groupId + "." + version + "." + name;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Emoticon) {
            Emoticon sticker = (Emoticon) o;
            boolean result = getUniqueId().equals(sticker.getUniqueId());
            return result;
        } else {
            return super.equals(o);
        }
    }
}
