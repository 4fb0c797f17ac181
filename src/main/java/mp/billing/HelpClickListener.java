/*
 * Handles the help view (id 11), which navigates to the help event, and the terms view (id 1014).
 */
package mp.billing;

import android.view.View;

class HelpClickListener implements View.OnClickListener {
   final CardDialogAction cardDialog;

   HelpClickListener(CardDialogAction dialog) {
      cardDialog = dialog;
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case 11: // Help
            cardDialog.logEvent("Help clicked");
            cardDialog.navigate("fortumo:dialog/help");
            break;
         case 1014: // terms
            cardDialog.logEvent("T&C clicked");
            // With a terms action set, actionCode 7 is sent through the action event; otherwise
            // navigation goes straight to termsUrl.
            if (cardDialog.termsAction != null) {
               cardDialog.actionCode = 7;
               cardDialog.navigate("fortumo:dialog/action");
            } else {
               cardDialog.navigate(cardDialog.termsUrl);
            }
            break;
      }
   }
}
