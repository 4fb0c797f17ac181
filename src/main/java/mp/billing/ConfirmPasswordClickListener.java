/*
 * Handles the OK, Cancel and forgot-password views (ids 4, 5, 6) of the "confirm_password" dialog.
 * OK takes the password typed into view 12, encodes it into the method's "password" pattern and
 * executes the method; Cancel cancels the dialog; forgot records actionCode 3 and navigates to the
 * action event.
 */
package mp.billing;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import billing.core.PaymentMethod;
import billing.core.SmsPattern;

/**
 * Event handler for "confirm_password" method
 */
class ConfirmPasswordClickListener implements View.OnClickListener {
   final CardDialogAction cardDialog;

   ConfirmPasswordClickListener(CardDialogAction dialog) {
      cardDialog = dialog;
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case 4: // OK button
            PaymentMethod method = cardDialog.findMethod("confirm_password");
            // If the method is not found or no dialog is open, OK has no effect.
            if (method != null && cardDialog.dialog != null) {
               EditText input = (EditText)cardDialog.dialog.findViewById(12);
               String password = input.getText().toString();
               // For an empty password a declined confirmation is reported, the field shows the
               // required error and takes focus, and nothing is executed.
               if (TextUtils.isEmpty(password)) {
                  cardDialog.reportFailure("Payment confirmation declined", "password");
                  input.setError(ResourceManager.getString2(input.getContext(), "cc_error_required", new String[0]));
                  input.requestFocus();
               } else {
                  cardDialog.logEvent("Confirm clicked");
                  method.setPattern(new SmsPattern("password", CardDialogAction.encodePassword(password), true, null));
                  cardDialog.statusMessage = "Payment confirmation displayed";
                  cardDialog.execute(method);
               }
            }
            break;
         case 5: // Cancel button
            if (cardDialog.dialog != null) {
               cardDialog.dialog.cancel();
            }
            break;
         case 6: // Forgot password link
            cardDialog.logEvent("Forgot clicked");
            cardDialog.actionCode = 3;
            cardDialog.navigate("fortumo:dialog/action");
            break;
      }
   }
}
