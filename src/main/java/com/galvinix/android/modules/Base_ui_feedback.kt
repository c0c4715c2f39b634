/*
 * Renders shared feedback overlays from observed state: an alert dialog with the current message,
 * plus loading, success and failure indicators, each recomposing when its value changes.
 */
package com.galvinix.android.modules

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.galvinix.android.widgets.CopAlertDialog
import com.galvinix.android.widgets.CopFailed
import com.galvinix.android.widgets.CopLoading
import com.galvinix.android.widgets.CopSucceed

@Composable
fun BaseUIFeedback(onDialogAction: () -> Unit = {}) {
    // Either answer closes the dialog; confirm also runs onDialogAction.
    if (VM.dialogOpen.collectAsState().value) CopAlertDialog(
        VM.alertMessage.collectAsState().value,
        onPositiveButtonClick = { VM.closeDialog(); onDialogAction() },
        onNegativeButtonClick = { VM.closeDialog() })
    // Each indicator is checked on its own, so several can show together.
    if (VM.loading.collectAsState().value) CopLoading()
    if (VM.succeed.collectAsState().value) CopSucceed()
    if (VM.failed.collectAsState().value) CopFailed()

}
