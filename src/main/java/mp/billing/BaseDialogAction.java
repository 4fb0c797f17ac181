/*
 * Shared base for dialog actions: it holds the click and cancel listeners, an error text, a logo
 * resource and an optional delegate DialogAction. Subclasses create and prepare the Dialog through
 * a ViewFactory and supply the parameter map and the Bundle form. getResult, navigate and execute
 * only forward to the delegate, so one must be set through setDelegate or addListener before they
 * do anything.
 */
package mp.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dialog.result.DialogResult;

import java.util.Map;

import billing.core.PaymentMethod;

public abstract class BaseDialogAction implements DialogAction {

   protected DialogInterface.OnCancelListener cancelListener;
   protected DialogInterface.OnClickListener clickListener;
   protected DialogAction delegate;
   protected String error;
   /**
    * Holds -1 until setLogoResource stores another resource id.
    */
   protected int logoResource = -1;

   public abstract void prepareDialog(Context context, Dialog dialog, ViewFactory env);

   public abstract Dialog createDialog(Context context, ViewFactory env);

   public abstract Bundle toBundle();

   public abstract void setTitleRes(int resId);

   public void setTitle(final String title) {
   }

   public void setMessage(final String message) {
   }

   public void setCancelListener(DialogInterface.OnCancelListener listener) {
      cancelListener = listener;
   }

   public void setClickListener(DialogInterface.OnClickListener listener) {
      clickListener = listener;
   }

   @Override
   public DialogResult getResult() {
      // With no delegate the result is null rather than an error.
      return (delegate != null) ? delegate.getResult() : null;
   }

   @Override
   public void navigate(final String target) {
      if (delegate != null) {
         delegate.navigate(target);
      }
   }

   public void putParam(String name, String value) {
      // A null name is ignored, and when the subclass returns no map the value is dropped without
      // notice.
      final Map params = getParams();
      if (name != null && params != null) {
         params.put(name, value);
      }
   }

   public String getParam(String name) {
      final Map params = getParams();
      // Values are cast to String, so a non-String value placed in the map by other code throws
      // ClassCastException here.
      return (name != null && params != null) ? (String) params.get(name) : null;
   }

   public abstract Map getParams();

   @Override
   public void execute(final PaymentMethod method) {
      if (delegate != null) {
         delegate.execute(method);
      }
   }

   /** Shown in the form the next time it is prepared; null clears it. */
   public void setError(final String error) {
      this.error = error;
   }

   public void setLogoResource(final int resId) {
      logoResource = resId;
   }

   /** Takes a click, cancel or DialogAction listener, each in its own place. */
   public void addListener(final Object listener) {
      // The three checks are independent, so one object implementing several of these interfaces
      // fills every matching slot in a single call.
      if (listener instanceof DialogInterface.OnClickListener) {
         clickListener = (DialogInterface.OnClickListener) listener;
      }
      if (listener instanceof DialogInterface.OnCancelListener) {
         cancelListener = (DialogInterface.OnCancelListener) listener;
      }
      if (listener instanceof DialogAction) {
         delegate = (DialogAction) listener;
      }
   }

   public void setDelegate(final DialogAction dialogAction) {
      delegate = dialogAction;
   }
}
