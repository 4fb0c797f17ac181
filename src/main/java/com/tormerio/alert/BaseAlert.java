/*
 * Shared base for the alert managers. Its createAndShow builds a dialog from an alert map, using
 * the Holo-themed constructor on API 14 and later. A dialog that lacks a title or body is dropped
 * and null is returned; otherwise the dialog is registered with AlertManager first, then shown.
 */
package com.tormerio.alert;

import android.os.Build;

import com.tormerio.util.AppContext;

import java.util.Map;

public abstract class BaseAlert{

    protected BaseAlert() {
    }

	protected static AlertDialogView createAndShow(Map alertData,AlertType type){
        AlertDialogView alert;
        if(Build.VERSION.SDK_INT<14){
            alert=new AlertDialogView(AppContext.activityContext,alertData,AlertManager.getInstance());
        }else{
            // use the holo theme
            alert=new AlertDialogView(AppContext.activityContext,alertData,AlertManager.getInstance(),"high");
        }
        if (!alert.isValid())alert=null;
        else {
            AlertManager.getInstance().setAlertDialog(alert, type);
            alert.show();
        }
        return alert;
    }
}
