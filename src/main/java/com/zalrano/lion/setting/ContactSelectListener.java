/*
 * Item click handler for the number list: it takes the number text from the clicked row's holder,
 * returns it as the "number" extra with RESULT_OK, and finishes CallingRatesSelectActivity.
 */
package com.zalrano.lion.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ContactSelectListener implements AdapterView.OnItemClickListener {
    final ContactLoadTask task;

    ContactSelectListener( final ContactLoadTask task ) {
        this.task = task;
    }

    @Override
    public void onItemClick( AdapterView parent, View view, int position, long id ) {

        // Header rows are disabled, so clicks reach only contact rows, whose tag holds a
        // ContactViewHolder.
        ContactViewHolder holder = (ContactViewHolder)view.getTag();
        Intent intent = new Intent();
        intent.putExtra( "number", holder.data.getText() );
        // pass the result to CallingRatesActivity
        task.activity.setResult( Activity.RESULT_OK, intent );
        task.activity.finish();
    }
}
