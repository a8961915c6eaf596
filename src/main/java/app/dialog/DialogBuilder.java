/*
 * Turns the values a caller puts in its DialogParams into an AlertDialog, wrapped as an AppDialog.
 * The caller fills params, or sets the positive listener, before calling create(). Each part of
 * the dialog is added only when its field is non-null, so unset fields leave out that title,
 * message, list or button.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogBuilder {

    public final DialogParams params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public final void setPositiveListener(DialogInterface.OnClickListener listener) {
        this.params.positiveListener = listener;
    }

    public final AppDialog create() {
        DialogParams p = this.params;
        AlertDialog.Builder builder = new AlertDialog.Builder(p.context);
        if (p.title != null) {
            builder.setTitle(p.title);
        }
        if (p.message != null) {
            builder.setMessage(p.message);
        }
        if (p.items != null) {
            builder.setItems(p.items, p.itemListener);
        }
        if (p.positiveListener != null) {
            // The positive button always carries the platform's OK label; only its listener comes
            // from the params, so without a positive listener there is no positive button.
            builder.setPositiveButton(android.R.string.ok, p.positiveListener);
        }
        if (p.negativeText != null) {
            // The negative button appears whenever its text is set, even when negativeListener is
            // null.
            builder.setNegativeButton(p.negativeText, p.negativeListener);
        }
        if (p.keyListener != null) {
            builder.setOnKeyListener(p.keyListener);
        }
        if (p.cancelListener != null) {
            builder.setOnCancelListener(p.cancelListener);
        }
        return new AppDialog(builder.create());
    }
}
