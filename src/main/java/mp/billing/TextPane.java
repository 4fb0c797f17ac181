/*
 * Static pane that renders its text as HTML through Html.fromHtml. It has no parameter or value,
 * always validates and is never remembered, and its saved state is just the text under one Bundle
 * key.
 */
package mp.billing;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class TextPane extends Pane {

    public final String text;

    protected TextPane(Bundle in) {
        text = in.getString("com.fortumo.android.key.TEXT");
    }

    protected TextPane(String text) {
        this.text = text;
    }

    @Override
    public View createView(Context context, ViewFactory factory) {
        TextView view = factory.createTextView(false);
        view.setText(Html.fromHtml(text));
        return view;
    }

    @Override
    public String getParamName() {
        return null;
    }

    @Override
    public String getValue(View v) {
        return null;
    }

    @Override
    public Bundle toBundle() {
        Bundle out = new Bundle();
        out.putString("com.fortumo.android.key.TEXT", text);
        return out;
    }

    @Override
    public Bundle collectState(View v) {
        // There is no user input, so the collected state is the same as toBundle.
        return toBundle();
    }

    @Override
    public boolean isRemember() {
        return false;
    }

    @Override
    public boolean validate(View v) {
        return true;
    }

}
