/*
 * Confirmation dialog that shows the given message and offers an optional title, relabelable
 * buttons and a hideable cancel button. A click on either button reports which one was pressed
 * through an optional ClickListener and then dismisses the dialog.
 */
package com.seltevo.motortpms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltevo.motortpms.R;

public class CommonDialog extends Dialog implements View.OnClickListener{

    private TextView mTvContent;
    private TextView mTvTitle;
    private Button mBtnConfirm;
    private Button mBtnCancel;
    private ClickListener mListener;

    /**
     * The content text is fixed here, while the title and button labels can be changed afterwards
     * through the setters.
     */
    public CommonDialog(Context context, String content) {
        super(context, R.style.customDialog);
        setContentView(R.layout.dialog_common);

        mTvContent = findViewById(R.id.tv_content_common_dialog);
        mTvContent.setText(content);

        mTvTitle = findViewById(R.id.tv_title_common_dialog);

        mBtnConfirm = findViewById(R.id.btn_confirm_common_dialog);
        mBtnCancel = findViewById(R.id.btn_cancel_common_dialog);

        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    /**
     * This overloads rather than overrides Dialog.setTitle(CharSequence), so only String arguments
     * reach the layout's title view.
     */
    public void setTitle(String text) {
        mTvTitle.setText(text);
    }

    /**
     * The flag picks the button: true relabels confirm and false relabels cancel.
     */
    public void setText(String text, boolean confirm) {
        if (confirm) {
            mBtnConfirm.setText(text);
        } else {
            mBtnCancel.setText(text);
        }
    }

    /**
     * Only cancel is hidden, so confirm remains the single button.
     */
    public void hideButton() {
        mBtnCancel.setVisibility(View.GONE);
    }

    public void setClickListener(ClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_cancel_common_dialog:
                // With no listener set, the dialog still dismisses.
                if(mListener != null){
                    mListener.onClick(false);
                }
                dismiss();
                break;
            case R.id.btn_confirm_common_dialog:
                if(mListener != null){
                    mListener.onClick(true);
                }
                dismiss();
                break;
            default:break;
        }
    }

    public interface ClickListener {
        void onClick(boolean confirm);
    }
}
