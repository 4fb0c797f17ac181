/*
 * Builds the dialogs and controls used by dialog actions; BaseDialogAction.createDialog and
 * prepareDialog receive one as their env argument. Its methods fall into three groups: whole
 * dialogs keyed by a tag string, single controls, and getters for dialog elements such as the OK
 * button or input field.
 */
package mp.billing;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

public interface ViewFactory {
   // Dialogs
   Dialog createDialog(String tag);
   Dialog createDialog(String tag, View.OnClickListener positiveClickListener);
   Dialog createDialog(String tag, Drawable icon, View.OnClickListener positiveClickListener);
   Dialog createInputDialog(String tag, String hint, String errorHint, final String message, int resPattern, final String pattern, final String cancelTag, String positiveTag, View.OnClickListener positiveClickListener);
   Dialog createChoiceDialog(final String tag, final String[] array, View.OnClickListener positiveClickListener);
   Dialog createChoiceDialog(final String tag, final String[] titles, final View listbox, final View.OnClickListener positiveClickListener);
   Dialog createEmptyDialog();
   Dialog createListDialog(final String tag, final String[] titles, final View list, final View.OnClickListener positiveClickListener);

   // Basic controls
   Button createButton(final String tag, final String name);
   TextView createTextView(boolean large);

   // Dialog elements
   Button getOkButton();
   Button getCancelButton();
   Button getHelpButton();
   Button getConfirmButton();
   Button getForgotButton();
   Spinner getSpinner();
   TextView getTitleView();
   AutoCompleteTextView getAutoCompleteField();
   EditText getInputField();
   CheckBox getCheckBox();
   RadioButton getRadioButton();

   /**
    * Set main dialog view.
    * @param dialog - dialog to add content to
    * @param compact - whether to produce a compact dialog
    * @param content - dialog content ready
    */
   void setDialogView(Dialog dialog, boolean compact, View content);

   void setLabel(String tagLabel, String tagText);
   boolean isTablet();
}
