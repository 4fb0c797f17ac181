/*
 * Empty type under which AlertManager is handed to AlertDialogView.
 */
package com.tormerio.alert;

public interface AlertListener2 {
}
