package app.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

/** A two-button notice: the page's alert and confirm, and the exit question. */
public final class TipsDialog {

    public final Context context;
    public String title;
    public String message;
    /** Shown as HTML in place of message when set. */
    public String htmlText;
    public String sureText;
    public DialogInterface.OnClickListener sureListener;
    public String cancelText;
    public DialogInterface.OnClickListener cancelListener;

    public TipsDialog(Context context) {
        this.context = context;
    }

    public final void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.title);
        builder.setMessage(this.htmlText != null ? Html.fromHtml(this.htmlText) : this.message);
        builder.setPositiveButton(this.sureText, this.sureListener);
        builder.setNegativeButton(this.cancelText, this.cancelListener);
        // one of the two buttons always answers
        builder.setCancelable(false);
        builder.create().show();
    }
}
