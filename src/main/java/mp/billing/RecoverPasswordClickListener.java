/*
 * Handles the OK and Cancel views (ids 4 and 5) of the "recover_password" dialog. OK reads an
 * email address from view 12 and, when it is not empty, stores it unencoded as the method's
 * "email" pattern and executes the method; Cancel cancels the dialog.
 */
package mp.billing;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import billing.core.PaymentMethod;
import billing.core.SmsPattern;

/**
 * Event handler for "recover_password" method
 */
class RecoverPasswordClickListener implements View.OnClickListener {
   final CardDialogAction cardDialog;

   RecoverPasswordClickListener(CardDialogAction dialog) {
      cardDialog = dialog;
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case 4: // OK button
            PaymentMethod method = cardDialog.findMethod("recover_password");
            if (method != null && cardDialog.dialog != null) {
               EditText input = (EditText)cardDialog.dialog.findViewById(12);
               String email = input.getText().toString();
               // An empty address reports "Forgot failed" for the email field, shows the required
               // error on it and moves focus there without executing.
               if (TextUtils.isEmpty(email)) {
                  cardDialog.reportFailure("Forgot failed", "email");
                  input.setError(ResourceManager.getString2(input.getContext(), "cc_error_required", new String[0]));
                  input.requestFocus();
               } else {
                  cardDialog.logEvent("Confirm clicked");
                  method.setPattern(new SmsPattern("email", email, true, null));
                  cardDialog.statusMessage = "Forgot view displayed";
                  cardDialog.execute(method);
               }
            }
            break;
         case 5: // Cancel button
            if (cardDialog.dialog != null) {
               cardDialog.dialog.cancel();
            }
            break;
      }
   }
}
