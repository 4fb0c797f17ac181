package mp.billing;

/**
 * Holds the texts last bound to a reused option view.
 */
public class OptionViewHolder {
   /**
    * Compared in OptionAdapter.getView to skip rebuilding unchanged text.
    */
   public String title;
   public String subtitle;
}
