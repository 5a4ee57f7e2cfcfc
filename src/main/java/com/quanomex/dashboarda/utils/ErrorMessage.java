package com.quanomex.dashboarda.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts a message; length "long" (any case) shows it long, anything else short.
 */
public class ErrorMessage {
    private Context mContext;

    public ErrorMessage(Context context) {
        mContext = context;
    }

    public void showToast(String message, String length) {
        // Calling equalsIgnoreCase on the literal makes a null length give LENGTH_SHORT with no
        // exception.
        Toast.makeText(mContext, message, "long".equalsIgnoreCase(length) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
