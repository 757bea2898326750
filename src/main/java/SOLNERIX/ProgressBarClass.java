/*
 * Keeps one shared static progress dialog. Each show method creates a new dialog that cannot be
 * cancelled and stores it, dismiss closes the stored one, and setProgress updates it.
 */
package SOLNERIX;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressBarClass {
    static ProgressDialog dialog;

    public static void showProgresBar(Context ctx) {
        // Indeterminate and not cancelable. It overwrites the stored reference without dismissing
        // any dialog shown earlier.
        dialog = ProgressDialog.show(ctx, "Loading",
                "Please Wait", true,false);
    }

    public static void showProgresBar(Context ctx,String message) {
        dialog = ProgressDialog.show(ctx, "Loading",
                message, true,false);
    }

    public static void showPercantageBar(Context ctx,String s){
        try {
            dialog = new ProgressDialog(ctx);
            dialog.setTitle("Loading");
            dialog.setMessage(s);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.show();
        }catch(Exception e){}
    }

    public static void dismiss() {
        if(dialog!=null)
            dialog.dismiss();

    }
    /**
     * Meant for the horizontal dialog from showPercantageBar. A show call must come first, since
     * dialog is read without a null check.
     */
    public static void setProgress(int p){
        dialog.setProgress(p);
    }

}
