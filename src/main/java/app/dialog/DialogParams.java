/*
 * Holds the fields that DialogBuilder.create reads. Every field but context is mutable and starts
 * out null, and a field left null keeps that part out of the dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

/** What a DialogBuilder's dialog shows; the caller fills it in before create(). */
public final class DialogParams {

    /**
     * Also the context the AlertDialog.Builder is created with.
     */
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener positiveListener;
    public String[] items;
    public DialogInterface.OnClickListener itemListener;
    public DialogInterface.OnKeyListener keyListener;
    public DialogInterface.OnCancelListener cancelListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
