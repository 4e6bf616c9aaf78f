/*
 * Dialog button listener that closes the dialog whatever button was pressed.
 */
package app.plugin

import android.content.DialogInterface

class DismissOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
