/*
 * Lets a dialog action report its result, navigate and run a payment method.
 */
package mp.billing;

import com.dialog.result.DialogResult;

import billing.core.PaymentMethod;

public interface DialogAction {
   DialogResult getResult();

   void navigate(String eventName);

   void execute(final PaymentMethod method);
}
