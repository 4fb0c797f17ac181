/*
 * Spinner adapter that shows each label in white 15sp text on the collapsed spinner; drop-down
 * rows keep the default look because only getView is overridden.
 */
package mp.billing;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class SelectAdapter extends ArrayAdapter<String> {
    final SelectPane pane;

    SelectAdapter(SelectPane pane, Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.pane = pane;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The cast assumes the root of the item layout is a TextView.
        TextView text = (TextView) view;
        text.setTextColor(Color.WHITE);
        text.setTextSize(15);
        return text;
    }

}
