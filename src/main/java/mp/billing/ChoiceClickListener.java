/*
 * Handles a pick from the card dialog's choice list: rows 0, 1 and 2 log the pick, set actionCode
 * to 5, 1 and 6, and navigate to the dialog action event.
 */
package mp.billing;

import android.content.DialogInterface;

/** Perform the selected action from the choice list */
class ChoiceClickListener implements DialogInterface.OnClickListener {
   final CardDialogAction cardDialog;

   ChoiceClickListener(CardDialogAction dialog) {
      cardDialog = dialog;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Reset before dismissing, so any other row index leaves actionCode at 0 and navigates
      // nowhere.
      cardDialog.actionCode = 0;
      dialog.dismiss();
      if (which == 0) {
         cardDialog.logEvent("Change card clicked");
         cardDialog.actionCode = 5;
         cardDialog.navigate("fortumo:dialog/action");
      } else if (which == 1) {
         cardDialog.logEvent("Change account clicked");
         cardDialog.actionCode = 1;
         cardDialog.navigate("fortumo:dialog/action");
      } else if (which == 2) {
         cardDialog.logEvent("Create account clicked");
         cardDialog.actionCode = 6;
         cardDialog.navigate("fortumo:dialog/action");
      }
   }
}
