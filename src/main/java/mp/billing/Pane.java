package mp.billing;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One part of a server-driven form (DcbWrapper): it makes its view, reads the value it stands
 * for out of that view, checks it, and saves itself to a Bundle.
 */
public abstract class Pane {

    public abstract View createView(Context context, ViewFactory factory);

    /** The request parameter this pane fills, or null for panes that only show something. */
    public abstract String getParamName();

    public abstract String getValue(View v);

    public abstract Bundle toBundle();

    /** Like toBundle, with what the user entered in the view. */
    public abstract Bundle collectState(View v);

    /** Whether the value is kept for the next form that asks for the same parameter. */
    public abstract boolean isRemember();

    public abstract boolean validate(View v);
}
