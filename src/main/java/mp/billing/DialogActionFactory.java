/*
 * Picks the action from the "ATYPE" string in the extras: "CCB" gives a CardDialogAction, while
 * "DCB", any other value or no value gives a DcbWrapper built from the same extras.
 */
package mp.billing;

import android.content.Context;
import android.os.Bundle;

import billing.core.ServiceInfo;

public class DialogActionFactory {
   public static BaseDialogAction createAction(Context context, ServiceInfo service, Bundle extras) {
      String type = extras.getString("com.fortumo.android.key.ATYPE");

      if (type != null) {
         if (type.equals("CCB")) {
            return new CardDialogAction(context, service, extras);
         } else if (type.equals("DCB")) {
            return new DcbWrapper(extras);
         }
      }

      // Default to DCB (handles type == null)
      return new DcbWrapper(extras);
   }
}
