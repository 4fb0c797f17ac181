/*
 * Backs the call history list with one row per grouped call entry. The adapter subscribes to
 * call-log and contact changes from the engine, and each change calls reload, which starts a
 * CallLogLoadTask2 to rebuild items. unregisterObservers must be called to stop those callbacks.
 * getView binds a CallLogGroupInfo to a recycled row: name, route label, result icon and colour,
 * time text, and a click listener that starts a call. isSameGroup holds the rule for merging
 * records into one entry, and formatTimestamp chooses between showing a time and a date.
 */
package com.zalrano.lion.calllog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ChatMessage;
import com.belrino.tiger.api.ContactChangeListener;
import com.belrino.tiger.api.ContactChangeType;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.ContactManager2;
import com.belrino.tiger.api.IDummyContact;
import com.belrino.tiger.api.MessageListener2;
import com.belrino.tiger.api.MessageRecord;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.contacts.PhoneContact;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class CallHistoryAdapter extends BaseAdapter implements MessageListener2, ContactChangeListener {
    ListView listView;
    Context context;
    ChatMessage callManager;
    /**
     * Holds CallLogGroupInfo objects, as getView casts them, and its size is the row count.
     */
    List items;
    /**
     * Fixed at construction. reloadByFilter acts only for ALL and MISSED.
     */
    CallLogFilter filter;
    private ContactManager2 contactManager;
    private DateFormat timeFormat;
    private DateFormat dateFormat;
    private LayoutInflater inflater;

    public CallHistoryAdapter(Context context, ListView listView, CallLogFilter filter){
        super();
        this.listView = listView;
        callManager = PhoneEngine.getInstance().getDialer();
        contactManager = PhoneEngine.getInstance().getRecordService();
        this.filter = filter;
        items = new ArrayList();
        this.context = context;
        inflater = LayoutInflater.from(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        // Both listeners are registered here and removed only in unregisterObservers.
        callManager.addListener(this);
        contactManager.addContactChangeListener(this);
    }

    /**
     * Shows only the time for a timestamp on today's date, and only the date otherwise. For
     * example, a call from earlier today shows its clock time, while one from yesterday, or from
     * the same day-of-year in another year, shows the date.
     */
    private String formatTimestamp(long timestamp){
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);
        int i = now.get(Calendar.YEAR);
        int j = time.get(Calendar.YEAR);
        boolean sameYear = false;
        if (i == j){
            sameYear = true;
        }

        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)){
            return timeFormat.format(time.getTime());
        }
        return dateFormat.format(time.getTime());
    }

    /**
     * Any other filter value leaves the adapter unchanged.
     */
    public void reloadByFilter(){
        if (filter == CallLogFilter.ALL){
            callManager.markSending();
        }else if (filter == CallLogFilter.MISSED){
            callManager.markSent();
        }
    }

    @Override
    public void onContactChanged(ContactChangeType type){
        Logger2.info("contact has changed-->onContactChanged(),type:" + type);
        reload();
    }

    @Override
    public void onContactAdded(ContactChangeType type, long contactId){
        Logger2.info("contact has changed-->onContactUpdated(),contactId:" + contactId);
        reload();
    }

    /**
     * Two entries merge when they share a contact id and the same calendar day, and their results
     * are equal or neither is 2, which getView shows as missed. For example, results 0 and 1 on
     * the same day merge, while 0 and 2 stay apart.
     */
    public boolean isSameGroup(CallLogGroupInfo info, MessageRecord record){
        boolean result = false;
        if (info.contact.getId() == record.contact.getId()){
            Calendar calInfo = Calendar.getInstance();
            calInfo.setTimeInMillis(info.startTime);
            Calendar calRecord = Calendar.getInstance();
            calRecord.setTimeInMillis(record.createTime);
            if (calInfo.get(Calendar.YEAR) == calRecord.get(Calendar.YEAR)
                    && calInfo.get(Calendar.DAY_OF_YEAR) == calRecord.get(Calendar.DAY_OF_YEAR)){
                if (info.result == record.status){
                    result = true;
                }else if ((info.result != 2) && (record.status != 2)){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Schedules a full reload for any changed record, whatever it is, and then returns false.
     */
    @Override
    public boolean onMessageChanged(MessageRecord message){
        reload();
        return false;
    }

    /**
     * Each call starts a new CallLogLoadTask2, so a burst of changes can start several loads.
     */
    public void reload(){
        new CallLogLoadTask2(this).execute(new Void[0]);
    }

    @Override
    public void onContactRemoved(ContactChangeType type, long contactId){
        Logger2.info("contact has changed-->onContactDeleted(),contactId:" + contactId);
        reload();
    }

    @Override
    public void onCallLogStart(){
        reload();
    }
    

    @Override
    public void onFinish(){
        reload();
    }

    public void unregisterObservers(){
        callManager.removeListener(this);
        contactManager.removeContactChangeListener(this);
    }

    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public Object getItem(int position){
        return items.get(position);
    }

    /**
     * Positions serve as ids, so an id names a different entry after a reload reorders items.
     */
    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        CallLogViewHolder2 holder;
        // Rows are recycled: a new row looks up its views once and stores them in its tag, and a
        // recycled row reads them back from the tag.
        if (convertView == null){
            holder = new CallLogViewHolder2(this);
            convertView = inflater.inflate(R.layout.history_list_item, null);
            holder.typeIcon = ((ImageView)convertView.findViewById(R.id.history_list_item_avatar));
            holder.nameText = ((TextView)convertView.findViewById(R.id.history_list_item_contact_name));
            holder.numberText = ((TextView)convertView.findViewById(R.id.history_list_item_route_type));
            holder.avatarView = ((ImageView)convertView.findViewById(R.id.history_list_item_direction));
            holder.timeText = ((TextView)convertView.findViewById(R.id.history_list_item_time));
            holder.itemLayout = ((RelativeLayout)convertView.findViewById(R.id.history_list_item_call_area));
            holder.callTypeIcon = ((ImageView)convertView.findViewById(R.id.history_list_item_call_button));
            convertView.setTag(holder);
        }else{
            holder = (CallLogViewHolder2)convertView.getTag();
        }

        CallLogGroupInfo info = (CallLogGroupInfo)items.get(position);
        // typeIcon holds the view with the avatar id, while avatarView holds the one with the
        // direction id.
        contactManager.loadAvatar(holder.typeIcon, info.contact, -1);
        TextView nameView = holder.nameText;
        String name;
        // Dummy contacts show the stored displayName, and all other contacts show their own name.
        if ((info.contact instanceof IDummyContact)){
            name = info.displayName;
        }else{
            name = info.contact.getName();
        }
        
        nameView.setText(name);
        // For calls to a number, the label is the one on the contact's phone number whose
        // normalized form equals the normalized displayName. With several matches the last one
        // wins, and with none the unknown string stays.
        if (info.routeType == CallType.SIP_TO_NUMBER){
            String numberLabel = context.getString(R.string.unknown);
            TextView numberView = holder.numberText;
            if ((info.contact instanceof PhoneContact)){
                Iterator iterator = ((PhoneContact)info.contact).getPhoneNumbers().iterator();
                while (iterator.hasNext()){
                    ContactItem phone = (ContactItem)iterator.next();
                    if (PhoneNumberUtils.normalizeNumber(phone.number).equals(PhoneNumberUtils.normalizeNumber(info.displayName))){
                        numberLabel = phone.label;
                    }
                }
            }
            numberView.setText((CharSequence)numberLabel);
        }else if (info.routeType == CallType.SIP_TO_SIP){
            holder.numberText.setText(R.string.call_label_hitalk);
        }

        // Results 0 and 1 show the call direction with the normal time colour, and result 2 shows
        // the missed icon with the missed colour.
        switch (info.result){
            case 0:
            case 1:
                ImageView directionView = holder.avatarView;
                int iconRes;
                if (info.outgoing){
                    iconRes = R.drawable.history_outgoing_icon;
                }else{
                    iconRes = R.drawable.history_incoming_icon;
                }
                
                directionView.setImageResource(iconRes);
                holder.timeText.setTextColor(context.getResources().getColorStateList(R.color.calllog_time_text_normal));
                break;

            case 2:
                holder.avatarView.setImageResource(R.drawable.history_missed_icon);
                holder.timeText.setTextColor(context.getResources().getColorStateList(R.color.calllog_time_text_missed));
            break;
        };
        
        holder.timeText.setText(formatTimestamp(info.startTime));
        // A new listener is set on each bind, so a recycled row always starts a call to the entry
        // it currently shows.
        holder.itemLayout.setOnClickListener(new CallHistoryClickListener(this, info));
        return convertView;
    }
}
