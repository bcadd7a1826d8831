/*
 * Builds a fixed-height title bar by inflating a shared layout into this RelativeLayout and
 * caching its six children in public fields. init fills the texts and images from XML attributes
 * and decides which side items and the title image are visible. It then sets the bar background
 * and one background resource shared by the four side items. The public setters can later change
 * visibility or that shared background. onMeasure forces the height to the title_bar_height
 * dimension regardless of what the parent asks.
 */
package com.seltevo.motortpms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevo.motortpms.R;

public class TitleBar extends RelativeLayout {

	public TextView titleText;
	public ImageView titleImage;
	public TextView leftText;
	public TextView rightText;
	public ImageButton leftImage;
	public ImageButton rightImage;

	/**
	 * These constants equal the ids of the inflated children, so a clicked view's id can be
	 * compared against them.
	 */
	public static final int TITLE_IMAGE_ID = R.id.titleImage;
	public static final int TITLE_TEXT_ID = R.id.titleText;
	public static final int LEFT_TEXT_ID = R.id.leftText;
	public static final int LEFT_IMAGE_ID = R.id.leftImage;
	public static final int RIGHT_TEXT_ID = R.id.rightText;
	public static final int RIGHT_IMAGE_ID = R.id.rightImage;

	/**
	 * Read at the start of init and used by onMeasure as the exact height.
	 */
	private int mHeight;

	public TitleBar(Context context) {
		super(context);

		init(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		init(context, attrs);

	}

	private void init(Context context, AttributeSet attrs) {
		mHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);

		// With attachToRoot true, the layout's views are added under this bar and the returned
		// view is the bar itself, so the lookups below search its children.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_common_title_bar, this, true);
		titleText = view.findViewById(R.id.titleText);
		titleImage = view.findViewById(R.id.titleImage);
		leftText = view.findViewById(R.id.leftText);
		rightText = view.findViewById(R.id.rightText);
		leftImage = view.findViewById(R.id.leftImage);
		rightImage = view.findViewById(R.id.rightImage);

		int backgroundColor = ContextCompat.getColor(getContext(), R.color.main_color);
		int buttonSelectorRes = R.drawable.selector_layout_button_bg;
		// Without attributes, only the left image is shown, and the background and selector keep
		// the defaults set just above.
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);

			String titleString = typedArray.getString(R.styleable.TitleBar_titleText);
			// An absent attribute yields a null string, which is passed to setText as is.
			titleText.setText(titleString);

			String leftString = typedArray.getString(R.styleable.TitleBar_leftText);
			leftText.setText(leftString);

			String rightString = typedArray.getString(R.styleable.TitleBar_rightText);
			rightText.setText(rightString);


			// The left image falls back to R.mipmap.back. The right and title images are set only
			// for a non-zero resource id and are otherwise left untouched.
			int leftImageRes = typedArray.getResourceId(R.styleable.TitleBar_leftImage, R.mipmap.back);
			leftImage.setImageResource(leftImageRes);

			int rightImageRes = typedArray.getResourceId(R.styleable.TitleBar_rightImage, 0);
			if (rightImageRes != 0) {
				rightImage.setImageResource(rightImageRes);
			}

			int titleImgRes = typedArray.getResourceId(R.styleable.TitleBar_titleImage, 0);
			if (titleImgRes != 0) {
				titleImage.setImageResource(titleImgRes);
			}

			boolean isShowLeftText =  typedArray.getBoolean(R.styleable.TitleBar_showLeftText, false);
			boolean isShowRightText =  typedArray.getBoolean(R.styleable.TitleBar_showRightText, false);
			// The left image defaults to the opposite of showLeftText, so with neither attribute
			// set the image is shown and the text hidden; setting both to true shows both.
			boolean isShowLeftImg =typedArray.getBoolean(R.styleable.TitleBar_showLeftImage, !isShowLeftText);
			boolean isShowRightImg = typedArray.getBoolean(R.styleable.TitleBar_showRightImage, false);
			boolean isShowTitleImg = typedArray.getBoolean(R.styleable.TitleBar_showTitleImage, false);
			// The argument order matches the five-flag overload: title image, left text, right
			// text, left image, right image.
			setTitleBarItem(isShowTitleImg, isShowLeftText, isShowRightText, isShowLeftImg, isShowRightImg);

			backgroundColor = typedArray.getColor(R.styleable.TitleBar_barBackground, backgroundColor);
			buttonSelectorRes = typedArray.getResourceId(R.styleable.TitleBar_buttonSelector, R.drawable.selector_layout_button_bg);
			typedArray.recycle();
		} else {
			setTitleBarItem(false, false, false, true, false);
		}
		// Applied after the attributes are read, so XML values override the main_color and
		// selector defaults.
		setBackgroundColor(backgroundColor);
		setButtonSelector(buttonSelectorRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is rebuilt as exactly mHeight, so the parent's height request is ignored.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
	}

	/**
	 * Leaves the title image's visibility as it was.
	 */
	public void setTitleBarItem(boolean showLeftText,
	                            boolean showRightText,
	                            boolean showLeftButton,
	                            boolean showRightButton) {

		leftText.setVisibility(showLeftText ? VISIBLE : GONE);
		rightText.setVisibility(showRightText ? VISIBLE : GONE);
		leftImage.setVisibility(showLeftButton ? VISIBLE : GONE);
		rightImage.setVisibility(showRightButton ? VISIBLE : GONE);

	}

	/**
	 * The first flag controls titleImage only; titleText is never hidden here.
	 */
	public void setTitleBarItem(boolean showTitle,
	                            boolean showLeftText,
	                            boolean showRightText,
	                            boolean showLeftButton,
	                            boolean showRightButton) {
		titleImage.setVisibility(showTitle ? VISIBLE : GONE);
		leftText.setVisibility(showLeftText ? VISIBLE : GONE);
		rightText.setVisibility(showRightText ? VISIBLE : GONE);
		leftImage.setVisibility(showLeftButton ? VISIBLE : GONE);
		rightImage.setVisibility(showRightButton ? VISIBLE : GONE);
	}

	/**
	 * The same resource id is applied to all four side items, while the title text and title image
	 * do not get it.
	 */
	public void setButtonSelector(int resourceId) {

		leftText.setBackgroundResource(resourceId);
		rightText.setBackgroundResource(resourceId);
		leftImage.setBackgroundResource(resourceId);
		rightImage.setBackgroundResource(resourceId);
	}

}
