/*
 * A ViewPager that reports no interception when the base class throws IllegalArgumentException
 * while intercepting a touch. It also keeps two optional companions in step with paging:
 * radio-button indicators built by setIndicators, and a button set by setBtnStart that shows only
 * on the last page. Both companions are updated from onPageScrolled, and each is skipped while its
 * setter has not yet been called.
 */
package com.velreren.flow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velreren.publicLib.R;

public class HackyViewPager extends ViewPager {

	private Button mBtnStart;
	private int mSize;
	private RadioButton[] rbIndicators;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// A failing interception is printed and treated as not intercepting, so the touch
			// passes to the children instead of ending the app.
			return false;
		}
	}
	
	public void setIndicators(LayoutInflater inflater, RadioGroup indicator, int size){
		if (indicator != null) {
			if (indicator.getVisibility() == View.GONE) {
				indicator.setVisibility(View.VISIBLE);
			}
			int rbtnSize = (int) inflater.getContext().getResources().getDimension(R.dimen.fifteen_dp);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(rbtnSize, rbtnSize);
            params.setMargins(0, 0, 10, 0);
            rbIndicators = new RadioButton[size];
			for(int i = 0; i < size; ++i) {
				RadioButton rb = (RadioButton) inflater.inflate(R.layout.item_indicator_rbtn, null);
				indicator.addView(rb, params);

				// Only the page that is current at build time starts checked; later changes come
				// from onPageScrolled.
				if(i == getCurrentItem()){
					rb.setChecked(true);
				}
				rbIndicators[i] = rb;
			}
		}
	}

	public void setBtnStart(Button btnStart, int size){
		mBtnStart = btnStart;
		mSize = size;
	}
	
	@Override  
    protected void onPageScrolled(int position, float positionOffset,  
                                  int positionOffsetPixels) {  
        super.onPageScrolled(position, positionOffset,  
                positionOffsetPixels);  
		if(rbIndicators != null) {
			// An indicator is checked only when the page is nearly settled; for example, an offset
			// of 0.1 on page 2 checks indicator 2, and an offset of 0.5 changes nothing.
			if (positionOffset < 0.2 && !rbIndicators[position].isChecked()) {
				rbIndicators[position].setChecked(true);
			}
		}
		if(mBtnStart != null){
			// With a size of 4, the button shows at position 3 and hides at positions 0 to 2.
			if(position == mSize-1){
				if (mBtnStart.getVisibility() == View.GONE) {
					mBtnStart.setVisibility(View.VISIBLE);
				}
			}else{
				if (mBtnStart.getVisibility() == View.VISIBLE) {
					mBtnStart.setVisibility(View.GONE);
				}
			}
		}
    }  
  
}
