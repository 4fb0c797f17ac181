/*
 * Checks a card dialog field against a regex taken from a payment method each time the field loses
 * focus, by handing both to the owner's validateField.
 */
package mp.billing;

import android.view.View;
import android.widget.EditText;

import java.util.regex.Pattern;

import billing.core.HttpAction;
import billing.core.PaymentMethod;
import billing.core.SmsPattern;

/**
 * Verify fields when they lose focus.
 */
class FieldFocusValidator implements View.OnFocusChangeListener {
   final CardDialogAction owner;
   private Pattern pattern;

   public FieldFocusValidator(CardDialogAction owner, PaymentMethod method, String field) {
      this(owner, method, new String[] {field});
   }

   public FieldFocusValidator(CardDialogAction owner, PaymentMethod method, String[] fields) {
      this.owner = owner;
      pattern = null;
      // With no method or no field names, pattern stays null and every focus change is ignored.
      if (method == null || fields == null || fields.length <= 0) {
         return;
      }
      for (String field : fields) {
         // The method is cast to HttpAction, so other method types throw ClassCastException; the
         // first listed field that has a pattern wins.
         SmsPattern smsPattern = ((HttpAction)method).getParam(field);
         if (smsPattern != null) {
            pattern = smsPattern.getPattern();
            break;
         }
      }
   }

   @Override
   public void onFocusChange(View v, boolean hasFocus) {
      if (!hasFocus && pattern != null) {
         owner.validateField((EditText)v, pattern, false);
      }
   }
}
