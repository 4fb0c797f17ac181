/*
 * Callbacks that report errors, messages, HTTP action results with a result code, and dialog
 * failures.
 */
package billing.core;

import mp.billing.BaseDialogAction;
import mp.billing.ServiceException;

public interface ResultListener {

    public void onError(ServiceException exception);

    public void onMessage(Message2 message);

    public void onActionResult(HttpAction action, Message2 message, int resultCode);

    public void onFailure(BaseDialogAction baseDialogAction);
}
