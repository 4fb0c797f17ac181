package mp.billing;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;

/**
 * Moves focus to the next field once the field is full or complete.
 */
public class AutoAdvanceWatcher implements TextWatcher {
   private View view;
   private int maxLength;
   /**
    * Set on each edit by beforeTextChanged. completed latches to true and stops all later checks.
    */
   private boolean focusNext = false;
   private boolean completed = false;

   public AutoAdvanceWatcher(View view, int maxLength) {
      this.maxLength = maxLength;
      this.view = view;
   }

   @Override
   public void afterTextChanged(Editable s) {
      // Fires once. After completed is set, later edits never move focus again, even if the text
      // shrinks and fills up again.
      if (!completed && (s.length() == maxLength || isComplete(s.toString()))) {
         completed = true;
         if (focusNext) {
            View next = view.focusSearch(View.FOCUS_DOWN);
            if (next != null) {
               next.requestFocus();
            }
         }
      }
   }

   /**
    * Override to finish a field before maxLength; here only reaching maxLength counts.
    */
   public boolean isComplete(String s) {
      return false; // true = complete and move to next field
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      if (!completed) {
         // Only advance when a single character is typed at the end of the text.
         int selectionStart = Selection.getSelectionStart(s);
         int selectionEnd = Selection.getSelectionEnd(s);
         // A paste, an edit inside the text or typing over a selection leaves focusNext false.
         focusNext = (after == 1 && start == s.length() && selectionStart == selectionEnd);
      }
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }
}
