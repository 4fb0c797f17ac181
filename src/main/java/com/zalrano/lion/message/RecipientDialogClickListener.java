/*
 * Handles the change-recipient dialog: any tapped item clears the activity's recipient selection,
 * since the dialog has only one item.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

class RecipientDialogClickListener implements DialogInterface.OnClickListener
{
	RecipientDialogClickListener(RecipientChangeClickListener owner)
	{
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		owner.activity.resetRecipientSelection();
	}

	final RecipientChangeClickListener owner;
}
