/*
 * Draws a circular progress indicator on a filled disc: a ring, a clockwise arc starting at twelve
 * o'clock, and the raw progress value followed by a percent sign in the centre. Sizes and colours
 * come from XML attributes in the constructor, onMeasure turns the radius and stroke widths into a
 * preferred size, and onDraw paints everything from the fields. setProgress stores the new value
 * at once, so the label changes immediately. The arc instead moves through a 200 ms ValueAnimator
 * that rewrites currentAngle and invalidates on every frame, so it briefly lags the text.
 */
package com.seltevo.motortpms.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.seltevo.motortpms.R;

public class RoundProgressBar extends View {
	private Paint paint, backGroundPaint;
	private int roundColor;
	private int roundPrOneColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private float roundPrOneWidth;
	private int radius;
	private int progress;
	/**
	 * Fraction of a full turn swept by the arc, 0 to 1 while progress stays within 0..progressMax;
	 * onDraw multiplies it by 360 to get degrees.
	 */
	private float currentAngle;
	private boolean mIsShowSmallCircle = false;
	private float smallCircleRadius;
	/**
	 * Kept as a double so progress / progressMax in setProgress is a floating-point division
	 * rather than integer truncation; it must be non-zero or the fractions become infinite or NaN.
	 */
	private double progressMax;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();
		paint.setAntiAlias(true);

		backGroundPaint = new Paint();
		backGroundPaint.setStrokeWidth(300);
		backGroundPaint.setStyle(Paint.Style.FILL);
		backGroundPaint.setAntiAlias(true);
		backGroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.main_color));

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		radius = (int) typedArray.getDimension(R.styleable.RoundProgressBar_radius, 10);
		// The 0xFFFFFF defaults have a zero alpha byte, so a colour attribute left unset draws
		// fully transparent.
		roundColor = typedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFFFF);
		roundPrOneColor = typedArray.getColor(R.styleable.RoundProgressBar_progressColor, 0xFFFFFF);
		textColor = typedArray.getColor(R.styleable.RoundProgressBar_textColor, 0xFFFFFF);
		textSize = typedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 100);
		roundPrOneWidth = typedArray.getDimension(R.styleable.RoundProgressBar_progressWidth, 5);
		smallCircleRadius = typedArray.getDimension(R.styleable.RoundProgressBar_smallCircleRadius, 6);
		progressMax = typedArray.getInteger(R.styleable.RoundProgressBar_max, 100);

		// recycle must come after the last read, because the TypedArray cannot be used once it is
		// returned to the pool.
		typedArray.recycle();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// save/restore brackets the padding translate so the shift does not carry over to later
		// drawing on this canvas.
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		// The filled disc has radius + 10 px and is drawn first, so the ring and arc are painted
		// on top of it.
		canvas.drawCircle(radius, radius, radius + 10, backGroundPaint);
		paint.setColor(roundColor);
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		canvas.drawCircle(radius, radius, radius, paint);
		canvas.drawCircle(radius, radius, radius, paint);
		// One Paint is shared by the ring, arc and text, so each stage resets stroke width, colour
		// and style before it draws.
		paint.setStrokeWidth(roundPrOneWidth);
		paint.setColor(roundPrOneColor);
		paint.setStyle(Paint.Style.STROKE);
		// The sweep starts at -90 degrees, the top of the circle, and runs clockwise. For example,
		// with progressMax 100 and progress 40 the animation ends at currentAngle 0.4, giving a
		// 144 degree arc.
		canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), -90,
				currentAngle * 360, false, paint);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		// The label is the raw progress value, not a share of progressMax. Subtracting half the
		// measured width centres it horizontally, and a baseline at radius + textSize / 2 roughly
		// centres it vertically.
		float textWidth = paint.measureText(progress + "%");
		canvas.drawText(progress + "%", radius - textWidth / 2, radius + textSize
				/ 2, paint);

		if (mIsShowSmallCircle){
			paint.setDither(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(roundPrOneColor);
			//先求绘制这个小圆在弧线上时的角度
			float radians = (float) Math.abs(Math.PI * (360 * currentAngle) / 180.0);
			//分别求XY坐标
			float smallCircleX = (float) Math.abs(Math.sin(radians) * radius + radius);
			float smallCircleY = (float) Math.abs(radius - Math.cos(radians) * radius);
			canvas.drawCircle(smallCircleX, smallCircleY, smallCircleRadius, paint);
		}
		canvas.restore();
	}

	public void setProgress(int progress) {
		// The old fraction has to be read before this.progress is overwritten two lines down;
		// otherwise the animation would start from the new value and show no movement.
		float oldProgress = (float) (this.progress / progressMax);
		float newProgress = (float) (progress / progressMax);
		this.progress = progress;
		// Runs linearly, once, from the old fraction to the new one. Each frame's value becomes
		// currentAngle and triggers a redraw.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(oldProgress, newProgress);
		valueAnimator.setDuration(200);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.setRepeatCount(0);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				currentAngle = (float) (animation.getAnimatedValue());
				invalidate();
			}
		});

		valueAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		// The larger stroke width is added once to the diameter. With the defaults (radius 10,
		// roundWidth 100, progressWidth 5) and no padding, the result is 10 * 2 + 100 = 120 px.
		int strokeWidth = Math.max((int) roundWidth, (int) roundPrOneWidth);
		// Only specs that are not EXACTLY are replaced; an exact size from the parent is kept as
		// given.
		if (widthMode != View.MeasureSpec.EXACTLY) {
			int expectWidth = getPaddingLeft() + radius * 2 + strokeWidth + getPaddingRight();
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(expectWidth, MeasureSpec.EXACTLY);
		}
		if (heightMode != View.MeasureSpec.EXACTLY) {
			int expectHeight = getPaddingTop() + radius * 2 + strokeWidth + getPaddingBottom();
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(expectHeight, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setRoundPrOneColor(int roundPrOneColor) {
		// Takes a colour resource id, not a colour value, and resolves it through the context
		// before redrawing.
		this.roundPrOneColor = ContextCompat.getColor(getContext(), roundPrOneColor);
		invalidate();
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
}
