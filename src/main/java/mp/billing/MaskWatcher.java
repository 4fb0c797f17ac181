/*
 * Reformats an Editable in place as the user types, grouping characters by the first MaskPattern
 * whose matches accepts the text and keeping mask characters only at group borders.
 * beforeTextChanged records whether the edit is one character typed at the end or the deletion of
 * a mask character, and afterTextChanged acts on that record before normalising the whole text.
 */
package mp.billing;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Formats the field text into groups separated by a mask char.
 */
public class MaskWatcher implements TextWatcher {
   private MaskPattern[] patterns;
   private char maskChar;
   private int cursorPos = -1;
   private boolean cursorAtEnd;
   private boolean deleting;
   /**
    * Each edit made in afterTextChanged fires the watcher again; this flag makes those nested
    * calls return at once.
    */
   private boolean busy = false;

   public MaskWatcher(final char maskChar, final int stepSize, final int totalSize) {
      this(maskChar, new MaskPattern[] {new MaskPattern(stepSize, totalSize)});
   }

   public MaskWatcher(final char maskChar, final MaskPattern[] allowed) {
      patterns = allowed;
      this.maskChar = maskChar;
   }

   @Override
   public synchronized void afterTextChanged(Editable s) {
      if (busy) return;

      String text = s.toString();
      busy = true;
      MaskPattern matchedPattern = null;
      for (MaskPattern mask : patterns) {
         if (mask.matches(text)) {
            matchedPattern = mask;
            break;
         }
      }
      if (matchedPattern == null) {
         busy = false;
         return;
      }

      // Typing at the end appends a mask char while there is room left
      if (deleting && s.length()+1 < matchedPattern.maxLength) {
         s.append(maskChar);
      } else if (cursorPos > 0) {
         if (cursorAtEnd) {
            // remove deleted char before maskChar
            if (cursorPos-1 < s.length()) {
               s.delete(cursorPos-1,cursorPos);
            }
         } else {
            // remove deleted char after maskChar
            if (cursorPos < s.length()) {
               s.delete(cursorPos,cursorPos+1);
            }
         }
      }

      if (s.length() > 0) {
         int posMask = 0;
         boolean last = true;
         int l = s.length();
         int g = 0;
         int i = 0;
         while (i < l) {
            if (s.charAt(i) == maskChar) {
               // maskChar is kept only after a complete group and not as the last character of a full text
               if (!last && g % matchedPattern.groupSizes[posMask] == 0 && (l < matchedPattern.maxLength || i+1 != l)) {
                  if (g > 0) posMask++;
                  // Once the last group is passed the loop stops and leaves any remaining text as
                  // it is.
                  if (posMask >= matchedPattern.groupSizes.length) break;
                  g = 0;
               } else {
                  s.delete(i,i+1);
                  --l;
                  --i;
               }
               last = true;
            } else {
               if (i >= matchedPattern.maxLength) {
                  s.delete(i, i + 1);
                  --l;
                  --i;
               } else {
                  // A full group followed by a non-mask character gets a mask char inserted before
                  // it; i and l advance so the same character is counted as the first of the next
                  // group.
                  if (g > 0 && g % matchedPattern.groupSizes[posMask] == 0) {
                     s.insert(i, Character.toString(maskChar), 0, 1);
                     ++i;
                     ++l;
                     posMask++;
                     if (posMask >= matchedPattern.groupSizes.length) break;
                     g = 0;
                  } else {
                     last = false;
                  }
                  ++g;
               }
            }
            ++i;
         }
      }

      busy = false;
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      if (busy) return;

      // Detect delete of a mask char
      int selectionStart = Selection.getSelectionStart(s);
      int selectionEnd = Selection.getSelectionEnd(s);
      if (count == 1 && after == 0 && s.length() > 1 && s.charAt(start) == maskChar && selectionStart == selectionEnd) {
         // Delete char
         cursorPos = start;
         // cursorAtEnd stays true only when the mask char was the last character of the text and
         // the cursor sat just after it.
         cursorAtEnd = (selectionStart == start + 1);
         deleting = false;
         if (cursorAtEnd && start + 1 < s.length()) {
            cursorAtEnd = false;
         }
      } else {
         // New input
         cursorPos = -1;
         deleting = (after == 1 && start == s.length() && selectionStart == selectionEnd);
      }
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }

}
