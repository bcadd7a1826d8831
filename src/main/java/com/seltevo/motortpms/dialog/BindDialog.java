package com.seltevo.motortpms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seltevo.motortpms.R;

/**
 * Asks the user for a text code with OK and Cancel buttons. It reports the choice and the typed
 * text through OnSelectListener, then dismisses. The listener is given at construction and is
 * called without a null check, so it must not be null.
 */
public class BindDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private OnSelectListener mListener;
	private EditText mEtContent;

	public interface OnSelectListener{

		/**
		 *
		 * @param isConfirm 点击是否为确定按钮
		 */
		void onSelect(boolean isConfirm,String code);
	}

	public BindDialog(Context context, OnSelectListener listener) {
		super(context, R.style.customDialog);

		mContext = context;
		mListener = listener;

		// The layout must be set before initView looks up the buttons and input field.
		setContentView(R.layout.dialog_bind);

		initView();
	}

	private void initView() {
		Button btOk = findViewById(R.id.bt_ok);
		Button btCancel = findViewById(R.id.bt_cancel);


		btOk.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		mEtContent = findViewById(R.id.et_input);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_cancel:
				// Cancel passes an empty string, so callers always get a non-null code.
				mListener.onSelect(false,"");
				dismiss();
				break;

			case R.id.bt_ok:
				// OK passes the typed text unchecked, which may be empty; callers tell it apart
				// from Cancel only by the isConfirm flag.
				mListener.onSelect(true, getContent());
				dismiss();
				break;

			default:
				break;
		}
	}

    private String getContent(){
        return mEtContent.getText().toString();
    }
}
