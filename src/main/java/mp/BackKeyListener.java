package mp;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Shared by every dialog of MpActivity and by the activity itself (with a null dialog): the
 * search key is swallowed so it cannot open search over a payment; other keys, back among them,
 * keep their normal handling, which cancels the dialog.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
