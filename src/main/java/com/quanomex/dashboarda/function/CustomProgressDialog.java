package com.quanomex.dashboarda.function;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quanomex.dashboarda.R;

/**
 * Shows and hides one shared loading dialog; every call goes through the single static field
 * below, so only one dialog is tracked at a time.
 */
public class CustomProgressDialog {

    /**
     * Holds the last dialog built; a new showLoading dismisses the old one before replacing it.
     */
    private static Dialog alertDialog;

    private static void inflateAlertDialog(Context context){
        alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.custom_progress_dialog);

        ImageView imgAlert = (ImageView) alertDialog.findViewById(R.id.imgAlert);

        Animation pulse = AnimationUtils.loadAnimation(context, R.anim.alert_pulse);
        imgAlert.startAnimation(pulse);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Builds a fresh dialog on each call, after dismissing the one still held from an earlier call.
     */
    public static void showLoading(Context context){
        if (alertDialog != null)
            alertDialog.dismiss();
        inflateAlertDialog(context);
        alertDialog.show();
    }

    /**
     * Throws a NullPointerException if showLoading was never called, because the field is still
     * null.
     */
    public static void dismissLoading(){
        alertDialog.dismiss();
    }
}
