/*
 * Keeps at most one loading dialog. show first dismisses any earlier one, and dismiss clears the
 * reference even when the dialog was no longer showing.
 */
package dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time.
 */
public class LoadingDialog {

    private static Dialog dialog;

    public static void show(Context context, String msg) {
        dismiss();
        // Indeterminate and not cancelable, so only dismiss closes it.
        dialog = ProgressDialog.show(context, null, msg, true, false);
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
