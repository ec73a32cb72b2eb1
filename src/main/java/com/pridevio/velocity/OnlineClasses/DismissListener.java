/*
 * Closes the dialog when its button is pressed, as in the invalid-link alert.
 */
package com.pridevio.velocity.OnlineClasses;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
