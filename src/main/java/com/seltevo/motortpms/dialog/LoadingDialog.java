/*
 * Modal dialog that only shows the loading layout; callers show and dismiss it themselves.
 */
package com.seltevo.motortpms.dialog;

import android.app.Dialog;
import android.content.Context;

import com.seltevo.motortpms.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.customDialog);

        setContentView(R.layout.dialog_loading);
    }
}
