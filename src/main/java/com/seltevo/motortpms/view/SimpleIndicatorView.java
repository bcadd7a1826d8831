/*
 * Shows a centred horizontal row of dots inflated from a layout, with one dot in the selected
 * colour and the rest in the default colour. The dot count, spacing, colours and starting index
 * come from XML. setDotNumber rebuilds the row and setCurrent recolours it, and both clamp the
 * selection into range.
 */
package com.seltevo.motortpms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.seltevo.motortpms.R;

import java.util.ArrayList;

public class SimpleIndicatorView extends LinearLayout {
	private int mDotMargin;

	private int mDotNumber;
	private ArrayList<SimpleDot> mDots;
	/**
	 * Index of the highlighted dot. With zero dots the clamps leave it at -1, and setDots then
	 * highlights nothing.
	 */
	private int mSelected;
	private int mDefaultColor;
	private int mOnSelectColor;

	public SimpleIndicatorView(Context context) {
		super(context);
		init(context, null);
	}

	public SimpleIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mDots = new ArrayList<SimpleDot>();
		// Without attrs, as in the one-argument constructor, the count, margin and both colours
		// stay at the int default 0, so no dots are built.
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SimpleIndicatorView);

			mDotMargin = ta.getDimensionPixelSize(R.styleable.SimpleIndicatorView_dotMargin, 16);
			mDotMargin = mDotMargin < 0 ? 16 : mDotMargin;
			mDotNumber = ta.getInt(R.styleable.SimpleIndicatorView_dotNumber, 0);
			mDotNumber = mDotNumber < 0 ? 0 : mDotNumber;
			mSelected = ta.getInt(R.styleable.SimpleIndicatorView_selected, 0);
			// This is clamped against mDotNumber, so the count must already have been read. For
			// example, dotNumber 3 with selected 5 gives 2.
			if (mSelected < 0) {
				mSelected = 0;
			} else if (mSelected >= mDotNumber) {
				mSelected = mDotNumber - 1;
			}
			mDefaultColor = ta.getColor(R.styleable.SimpleIndicatorView_defaultColor, Color.BLACK);
			mOnSelectColor = ta.getColor(R.styleable.SimpleIndicatorView_selectedColor, Color.WHITE);

			ta.recycle();
		}

		setGravity(Gravity.CENTER);
		updateDotCount();
		setCurrent(mSelected);

	}

	private void updateDotCount() {
		// Existing dots are removed so that repeated calls replace the row instead of appending to
		// it.
		if (mDots.size() > 0) {
			removeAllViews();
			mDots.clear();
		}
		for (int i = 0; i < mDotNumber; i++) {
			// Inflated with attachToRoot false so the layout's params are kept and can be edited
			// before addView.
			SimpleDot dot = (SimpleDot) LayoutInflater.from(getContext()).inflate(R.layout.dot_simple_indicator, this, false);
			LinearLayout.LayoutParams lp = (LayoutParams) dot.getLayoutParams();
			// Only the gaps between dots get a margin; the last dot has none, so the row stays
			// centred.
			if (i != mDotNumber - 1) {
				lp.rightMargin = mDotMargin;
			}
			mDots.add(dot);
			addView(dot);
		}
	}

	/**
	 * 设置数量
	 * @param count
	 */
	public void setDotNumber(int count) {
		mDotNumber = count < 0 ? 0 : count;
		updateDotCount();
		// Reapplies the previous selection so it is clamped to the new count and the freshly
		// inflated dots get their colours.
		setCurrent(mSelected);
	}

	/**
	 * 设置所选
	 * @param index
	 */

	public void setCurrent(int index) {
		// The upper bound is tested first. With 4 dots, index 9 becomes 3 and -2 becomes 0.
		if (index >= mDotNumber) {
			mSelected = mDotNumber - 1;
		}
		else if (index < 0) {
			mSelected = 0;
		}
		else {
			mSelected = index;
		}
		setDots();

	}

	private void setDots() {
		for (int i = 0; i < mDots.size(); i++) {
			SimpleDot dot = mDots.get(i);
			if (i == mSelected) {
				dot.setColor(mOnSelectColor);
			}
			else {
				dot.setColor(mDefaultColor);
			}
		}
	}

}
