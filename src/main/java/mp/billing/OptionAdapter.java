/*
 * Feeds a single-choice list with one row per title, each row a CheckedTextView showing the title
 * and, when present, a smaller subtitle under it. Rows are recycled through OptionViewHolder tags,
 * which remember the texts last bound so an unchanged row is not re-rendered.
 */
package mp.billing;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * Adapter for selection items.
 * Can handle 2 levels of text - main text and subtitle in small font.
 */
public class OptionAdapter extends BaseAdapter {
   private String[] titles;
   private String[] subtitles;
   private LayoutInflater inflater;
   private Context context;

   public OptionAdapter(Context context, String[] titles, String[] subtitles) {
      this.titles = titles;
      this.subtitles = subtitles;
      this.context = context;
      inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   private String getOptionTitle(int position) {
      return position >= 0 && position < titles.length ? titles[position] : null;
   }

   private String getOptionSubtitle(int position) {
      // Out-of-range positions give null, so a subtitles array shorter than titles leaves the
      // later rows with no subtitle.
      return position >= 0 && position < subtitles.length ? subtitles[position] : null;
   }

   @Override
   public int getCount() {
      // The row count comes from titles alone; subtitles is only read per row.
      return titles.length;
   }

   @Override
   public Object getItem(int position) {
      return titles[position];
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      CheckedTextView v;
      OptionViewHolder holder;

      // A view without a holder tag is not reused; a fresh row gets 9 dp side padding, 6 dp
      // vertical padding and 18 dp text.
      if (convertView == null || convertView.getTag() == null) {
         v = (CheckedTextView)inflater.inflate(android.R.layout.simple_list_item_single_choice, null);
         int sidePadding = ResourceManager.dpToPx(context, 9);
         int verticalPadding = ResourceManager.dpToPx(context, 6);
         v.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
         v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
         holder = new OptionViewHolder();
         v.setTag(holder);
      } else {
         holder = (OptionViewHolder)convertView.getTag();
         v = (CheckedTextView)convertView;
      }

      String title = getOptionTitle(position);
      String subtitle = getOptionSubtitle(position);

      // Text is rebuilt only when title or subtitle differ from what the holder last showed, and
      // the holder is then updated to match.
      if (!TextUtils.equals(title, holder.title) || !TextUtils.equals(subtitle, holder.subtitle)) {
         if (TextUtils.isEmpty(subtitle)) {
            // Titles and subtitles go into the markup as they are, so any HTML they contain is
            // rendered.
            v.setText(Html.fromHtml(String.format("<font color='#000000'>%s</font>", title)));
         } else {
            v.setText(Html.fromHtml(String.format("<font color='#000000'>%s</font><br><small><font color='#006010'>%s</small></font>",
                                                  title, subtitle)));
         }
         holder.title = title;
         holder.subtitle = subtitle;
      }
      return v;
   }
}
