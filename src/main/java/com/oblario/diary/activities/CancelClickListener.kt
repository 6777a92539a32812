/*
 * Dialog button listener that cancels the dialog it belongs to; one shared instance serves every
 * caller.
 */
package com.oblario.diary.activities

import android.content.DialogInterface

class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    companion object {
        val instance = CancelClickListener()
    }
}
