/*
 * Inflates the extra-buttons layout into this LinearLayout and looks up its five buttons (audio,
 * camera, albums, location, more) so that the owning view can attach behavior through the getters.
 * The constructor inflates before initViews because findViewById only finds children that
 * inflation has already added.
 */
package com.zalrano.lion.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hitalkphone.hitalk.R;

public class ChatExtendsButtonsView extends LinearLayout{
    private LayoutInflater layoutInflater = null;
    private Button btAudio;
    private Button btCamera;
    private Button btAlbums;
    private Button btLocation;
    private Button btMore;
    public ChatExtendsButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.multi_button_item_more, this);
        initViews();
        setupListeners();
    }


    private void initViews() {
        // Each lookup gives null if the inflated layout has no view with that id, and the matching
        // getter then returns null.
        btAlbums = (Button) findViewById(R.id.bt_albums);
        btCamera = (Button) findViewById(R.id.bt_camera);
        btLocation = (Button) findViewById(R.id.bt_location);
        btMore = (Button) findViewById(R.id.bt_more);
        btAudio = (Button) findViewById(R.id.bt_audio);

    }

    private void setupListeners() {

    }

    /**
     * These getters return the live buttons, not copies, so listeners set by callers act on the
     * shown views.
     */
    public Button getBtAlbums() {
        return btAlbums;
    }

    public Button getBtAudio() {
        return btAudio;
    }

    public Button getBtCamera() {
        return btCamera;
    }

    public Button getBtLocation() {
        return btLocation;
    }

    public Button getBtMore() {
        return btMore;
    }
}
