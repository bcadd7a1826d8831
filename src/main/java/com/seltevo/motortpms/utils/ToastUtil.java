/*
 * Shows toasts with a custom layout. Every overload ends in the (Context, String, int) one, which
 * inflates custom_toast, puts the text in its TextView and shows it. Resource-id overloads resolve
 * the string first, and short duration is the default.
 */
package com.seltevo.motortpms.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevo.motortpms.R;

public class ToastUtil {

    public static void showToast(Context context, String msg, Resources resources) {
        showToast(context, msg);
    }

    public static void showToast(Context context, int resId, Resources resources) {
        showToast(context, resources.getString(resId));
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        Toast toast = Toast.makeText(context, msg, duration);
        // Inflated with the application context and no parent, so the root's layout params from
        // the XML are not applied.
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.custom_toast, null);
        TextView textView = view.findViewById(R.id.toast_text_tv);
        textView.setText(msg);
        toast.setView(view);
        toast.show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getResources().getString(resId));
    }

}
