/*
 * Image view that runs normal measurement and then reshapes its size to a width-to-height ratio
 * read from XML attributes, deriving one side from the other.
 */
package com.velreren.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velreren.publicLib.R;

public class RatioImageView extends ImageView {
	private int ratioHeight, ratioWidth;
	private boolean keepHeight;
	
	public RatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context c, AttributeSet attrs) {
		// Both ratio values default to 0, and a zero in either one turns off the resize in
		// onMeasure.
		TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
		if (ta != null) {
			ratioHeight = ta.getInt(R.styleable.RatioImageView_ratioHeight, 0);
			ratioWidth = ta.getInt(R.styleable.RatioImageView_ratioWidth, 0);
			keepHeight = ta.getBoolean(R.styleable.RatioImageView_keepHeight, false);
			ta.recycle();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (ratioWidth != 0 && ratioHeight != 0) {
			if (keepHeight) {
				// Example: a measured height of 300 with a 4:3 ratio gives a width of 300*4/3 =
				// 400. The multiplication runs first, so the integer division truncates only once.
				setMeasuredDimension(getMeasuredHeight() * ratioWidth / ratioHeight, getMeasuredHeight());
			} else {
				setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * ratioHeight / ratioWidth);
			}
		}
	}
	
}
