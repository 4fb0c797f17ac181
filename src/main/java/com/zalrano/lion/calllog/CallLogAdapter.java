/*
 * Lists the single calls of one history group, one row per MessageRecord in the list the caller
 * supplies. The adapter keeps a reference to that list, so its owner changes the list in place and
 * then calls notifyDataSetChanged. Each row shows the direction, a result icon, the date (hidden
 * for calls on the day captured at construction), the time with a duration or outcome, and a route
 * label.
 */
package com.zalrano.lion.calllog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.MessageRecord;
import com.belrino.tiger.contacts.PhoneContact;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CallLogAdapter extends BaseAdapter {
	private Context context;
	private DateFormat timeFormat;
    private DateFormat dateFormat;
    private ArrayList callLogs;
    /**
     * Captured once, so the same-day check does not move on if the list stays open past midnight.
     */
    private Calendar today = Calendar.getInstance();

    public CallLogAdapter(ArrayList callLogs, Context context){
        this.context = context;
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        this.callLogs = callLogs;
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, then picks one format: under a minute
     * uses seconds, under an hour uses minutes and seconds, and longer uses hours and minutes with
     * seconds dropped. For example, 3725000 ms gives 3725 s, shown as 1 hour and 2 minutes.
     */
    private String formatElapsedTime(long millis){
        String str;
        long l = millis / 1000L;
        int i = (int) (l % 60L);
        int j = (int) (l / 60L) % 60;
        int k = (int) (l / 3600L);
        if (k == 0){
            if (j == 0){
                str = String.format(context.getString(R.string.call_log_item_elapsed_time_seconds), Integer.valueOf(i));
            }else{
                str = String.format(context.getString(R.string.call_log_item_elapsed_time_minutes), Integer.valueOf(j), Integer.valueOf(i));
            }
        }else{
            str = String.format(context.getString(R.string.call_log_item_elapsed_time_hours), Integer.valueOf(k), Integer.valueOf(j));
        }
        return str;
    }

    @Override
    public int getCount(){
        return callLogs.size();
    }

    @Override
    public Object getItem(int position){
        return callLogs.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        CallLogViewHolder holder;
        if (convertView == null){
            holder = new CallLogViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_info_call_log_list_item, null);
            holder.directionText = ((TextView)convertView.findViewById(R.id.contact_info_call_log_direction));
            holder.resultIcon = ((ImageView)convertView.findViewById(R.id.contact_info_call_log_result_icon));
            holder.dateText = ((TextView)convertView.findViewById(R.id.contact_info_call_log_date));
            holder.timeAndResultText = ((TextView)convertView.findViewById(R.id.contact_info_call_log_time_and_result));
            holder.typeText = ((TextView)convertView.findViewById(R.id.contact_info_call_log_type));
            convertView.setTag(holder);
        }
        
        // The tag is read back for both new and recycled rows, so a new row uses the holder stored
        // just above.
        holder = (CallLogViewHolder)convertView.getTag();
        MessageRecord startRecord = (MessageRecord)callLogs.get(position);
        TextView direction = holder.directionText;
        int i;
        // isRead true picks the outgoing label and icon, and false picks the incoming ones.
        if (startRecord.isRead){
            i = R.string.call_log_info_outgoing_call;
        }else{
            i = R.string.call_log_info_incoming_call;
        }
        direction.setText(i);
        String result = null;
        // Status 1 shows the canceled text, 0 the duration and 2 the missed text, and all three
        // set the result icon.
        switch (startRecord.status){
            case 0:
            case 1:
                ImageView resultIcon = holder.resultIcon;
                if (startRecord.isRead){
                    i = R.drawable.history_outgoing_icon;
                }else{
                    i = R.drawable.history_incoming_icon;
                }
                
                resultIcon.setImageResource(i);
                // For status 0, updateTime is taken as a duration in milliseconds. Adding 500
                // before whole-second division rounds it, so 1499 ms shows 1 second and 1500 ms
                // shows 2.
                if (startRecord.status == 1){
                    result = context.getString(R.string.call_log_info_result_canceled);
                }else{
                    // Round the duration to the nearest second
                    result = formatElapsedTime(500L + startRecord.updateTime);
                }
                
                break;

            case 2:
                holder.resultIcon.setImageResource(R.drawable.history_missed_icon);
                result = context.getString(R.string.call_log_info_result_missed);
                break;
            };
            
            Date date = new Date(startRecord.createTime);
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(date);
            // Fields 1 and 6 are Calendar.YEAR and DAY_OF_YEAR, so the date line is hidden only
            // for calls on the captured day.
            if ((dateCal.get(1) == today.get(1)) && (dateCal.get(6) == today.get(6))){
                holder.dateText.setVisibility(View.GONE);
            }else{
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(dateFormat.format(date));
            }
            
            // The time and the result are joined with two spaces in one text view.
            holder.timeAndResultText.setText(String.format("%s  %s", timeFormat.format(date), result));
            // Each normalized contact number is compared with the record content exactly as
            // stored. The last match supplies the label, and with no match the unknown string
            // stays.
            if (startRecord.sipMode == CallType.SIP_TO_NUMBER){
                String phoneText = context.getString(R.string.unknown);
                TextView text = holder.typeText;
                if ((startRecord.contact instanceof PhoneContact)){
                	List nums = ((PhoneContact)startRecord.contact).getPhoneNumbers();
                    Iterator iterator = ((List)nums).iterator();
                    while (iterator.hasNext()){
                        ContactItem phone = (ContactItem)iterator.next();
                        if (PhoneNumberUtils.normalizeNumber(phone.number).equals(startRecord.content)){
                            phoneText = phone.label;
                        }
                    }
                }
                text.setText(phoneText);
            }else if (startRecord.sipMode == CallType.SIP_TO_SIP){
                holder.typeText.setText(R.string.call_label_hitalk);
            }

        return convertView;
    }
}
