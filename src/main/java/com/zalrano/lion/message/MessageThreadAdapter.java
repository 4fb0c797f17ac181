/*
 * Backs the conversation list, reading rows straight from the fragment's threads list, so counts
 * and positions always reflect what refreshList or ThreadFilter last stored. Each row shows name,
 * avatar, message body with search matches highlighted, a time or date, and an unread badge. The
 * adapter also handles row taps: in multi-select mode they toggle membership in the fragment's
 * selectedThreads, otherwise they open ChatActivity. setMultiSelectMode keeps the fragment's
 * delete bar in step with the mode.
 */
package com.zalrano.lion.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.zalrano.lion.LionUtils;
import com.zalrano.lion.MainActivity;
import com.belrino.tiger.api.HistoryItem;
import com.belrino.tiger.api.IDummyContact;
import com.belrino.tiger.api.PhoneEngine;

import java.text.DateFormat;
import java.util.Calendar;

public class MessageThreadAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Filterable{
    final MessageThreadFragment fragment;
    private LayoutInflater inflater;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    /**
     * True while rows are being picked for deletion; getView, onItemClick and
     * ThreadLongClickListener all read it.
     */
    boolean multiSelectMode;
    /**
     * One filter instance is kept, so getFilter returns the same object every time.
     */
    private Filter filter = new ThreadFilter(this);

    public MessageThreadAdapter(MessageThreadFragment fragment, Context context) {
        super();
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        multiSelectMode = false;
    }

    /**
     * Shows only the time for timestamps in the current calendar day and only the date otherwise;
     * the year is compared too, so the same day of year in an earlier year shows a date.
     */
    private String formatTime(long timestamp) {
        Calendar today = Calendar.getInstance();
        Calendar item = Calendar.getInstance();
        item.setTimeInMillis(timestamp);

        if (today.get(Calendar.YEAR) == item.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == item.get(Calendar.DAY_OF_YEAR)) {
            return timeFormat.format(item.getTime());
        }
        return dateFormat.format(item.getTime());
    }

    /**
     * Also shows or hides the fragment's multi-delete bar and redraws every row so backgrounds
     * match the mode; multiDeleteBar must already be set by onCreateView.
     */
    public void setMultiSelectMode(boolean b) {
        multiSelectMode = b;

        //show or hide multi-delete bar
        fragment.multiDeleteBar.setVisibility(b?View.VISIBLE:View.GONE);

        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return fragment.threads.size();
    }

    @Override public Filter getFilter() {
        return filter;
    }

    @Override public Object getItem(int i) {
        return fragment.threads.get(i);
    }

    /**
     * The position is the id, so ids do not follow a thread across refreshes.
     */
    @Override public long getItemId(int i) {
        return i;
    }

    @Override public View getView(int i, View convertView, ViewGroup viewGroup) {
        ThreadViewHolder holder;
        // Views are inflated only for a new row; a recycled row reuses the ThreadViewHolder stored
        // as its tag and skips findViewById.
        if (convertView == null) {
            holder = new ThreadViewHolder(this);
            convertView = inflater.inflate(R.layout.message_thread_list_item, null);
            holder.itemBackground = (RelativeLayout) convertView.findViewById(R.id.message_thread_list_item_bg);
            holder.avatar = (ImageView) convertView.findViewById(R.id.message_thread_list_item_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.message_thread_list_item_name);
            holder.contentText = (TextView) convertView.findViewById(R.id.message_thread_list_item_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.message_thread_list_item_time);
            holder.unreadText = (TextView) convertView.findViewById(R.id.message_thread_list_item_unread);
            convertView.setTag(holder);
        } else {
            holder = (ThreadViewHolder) convertView.getTag();
        }
        HistoryItem item = (HistoryItem) getItem(i);

        // The checked background depends on selectedThreads.contains, which relies on
        // HistoryItem's equals and hashCode.
        if (this.multiSelectMode) {
            holder.itemBackground.setBackgroundResource(fragment.selectedThreads.contains(item) ? R.drawable.message_thread_list_item_checked_bg : R.drawable.message_thread_list_item_unchecked_bg);
        } else {
            holder.itemBackground.setBackgroundResource(R.drawable.general_list_item_bg);
        }

        holder.nameText.setText(item.contact.getName());

        PhoneEngine.getInstance().getRecordService().loadAvatar(holder.avatar, item.contact, -1);
        String searchPhrase = fragment.searchBox.getText().toString();
        if (!TextUtils.isEmpty(searchPhrase)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(LionUtils.getMessageBody(item, fragment.b().getApplicationContext()));
            int length = searchPhrase.length();
            // Spans every non-overlapping match from left to right: for body "abcab" and phrase
            // "ab", spans cover 0 to 2 and 3 to 5, x becomes 5, indexOf returns -1 and the loop
            // ends. An empty phrase never reaches here, so x += length always advances.
            for (int x = 0; x != -1; ) {
                BackgroundColorSpan sc = new BackgroundColorSpan(Color.argb(0x66, 49, 155, 255));
                x = LionUtils.getMessageBody(item, fragment.b().getApplicationContext()).indexOf(searchPhrase, x);
                if (x >= 0) {
                    builder.setSpan(sc, x, x + length, 0);
                    x += length;
                }
            }
            holder.contentText.setText(builder);
        } else {
            holder.contentText.setText(LionUtils.getMessageBody(item, fragment.b().getApplicationContext()));
        }
        holder.timeText.setText(formatTime(item.startTime));
        // kind acts as the unread count: 0 hides the badge but keeps its space (INVISIBLE), and
        // larger values are capped, so 150 shows as 99.
        if (item.kind == 0) {
            holder.unreadText.setVisibility(View.INVISIBLE);
        } else {
            holder.unreadText.setVisibility(View.VISIBLE);
            holder.unreadText.setText(Integer.toString(Math.min(99, item.kind)));
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        HistoryItem item = (HistoryItem) getItem(i);

        // Tapping a selected row deselects it; removing the last one leaves multi-select mode and
        // unregisters the delete listener. The count in MainActivity is updated in every case.
        if (multiSelectMode) {
            //set status
            if (fragment.selectedThreads.contains(item)) {
                fragment.selectedThreads.remove(item);

                if (fragment.selectedThreads.size() == 0) {
                    setMultiSelectMode(false);
                    ((MainActivity) this.fragment.b()).clearDeleteListener(this.fragment);
                }
            } else {
                fragment.selectedThreads.add(item);
            }
            //set bar
            ((MainActivity) this.fragment.b()).updateDeleteCount(fragment.selectedThreads.size());
            this.notifyDataSetChanged();
        } else {
            // Outside multi-select mode the tap opens ChatActivity for the thread's contact; dummy
            // contacts also get their name as the "to" extra.
            Intent intent = new Intent(fragment.b(), ChatActivity.class);
            intent.putExtra("contact", item.contact);
            Logger2.debug("to =" + (item.contact).getName());
            if (item.contact instanceof IDummyContact) {
                intent.putExtra("to", item.contact.getName());
            }

            // During a search, the thread's message body text goes as the search keyword, the chat
            // is told not to show the keyboard, and the search keyboard is hidden first.
            if(!TextUtils.isEmpty(fragment.searchBox.getText().toString())){
                String searchText = LionUtils.getMessageBody(item, fragment.b().getApplicationContext());
                intent.putExtra("PARAM_SEARCH_KEYWORD", searchText);
                intent.putExtra("PARAM_SHOW_KEYBOARD", false);

                fragment.hideSoftKeyboard();
            }

            fragment.a(intent);
        }
    }
}
