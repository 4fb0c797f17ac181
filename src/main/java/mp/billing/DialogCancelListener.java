/*
 * On cancel of the card dialog, resets actionCode to 0 and navigates to the dialog action event.
 */
package mp.billing;

import android.content.DialogInterface;

/** Action executed when the dialog is cancelled */
class DialogCancelListener implements DialogInterface.OnCancelListener {
   final CardDialogAction cardDialog;

   DialogCancelListener(CardDialogAction dialog) {
      cardDialog = dialog;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      cardDialog.actionCode = 0;
      cardDialog.navigate("fortumo:dialog/action");
   }
}
