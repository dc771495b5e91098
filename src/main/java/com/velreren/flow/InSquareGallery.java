/*
 * A Gallery that is always measured square, ignores horizontal fling speed, and scrolls 1.6 times
 * the finger's distance. It can keep a RadioGroup of indicators in step with the selected item.
 * The constructors turn on static transformations so that getChildStaticTransformation runs for
 * each drawn child. That callback does the indicator syncing and stretches children to a square
 * the width of the gallery.
 */
package com.velreren.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velreren.publicLib.R;

public class InSquareGallery extends Gallery {

    /**
     * 当前选中的indicator的position
     */
    private int indicatorSelectedPos = 0;
    private RadioButton[] rbIndicators;
    
    public InSquareGallery(Context context) {
        super(context);
        // Without this, getChildStaticTransformation is never called, so neither the indicators
        // nor the child sizes would be updated.
        setStaticTransformationsEnabled(true);
    }
    
    public InSquareGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }
    
    public InSquareGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is forced to the measured width, so a gallery 480 pixels wide becomes 480 by
        // 480.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    /**
     * 设置indicator，与getChildStaticTransformation联动
     * @param inflater 传this.getActivity().getLayoutInflater()
     * @param indicator
     * @param size
     */
    public void setIndicators(LayoutInflater inflater, RadioGroup indicator, int size){
        if (indicator != null) {
            int rbtnSize = (int) inflater.getContext().getResources().getDimension(R.dimen.fifteen_dp);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(rbtnSize, rbtnSize);
            params.setMargins(0, 0, 10, 0);
            rbIndicators = new RadioButton[size];
            for(int i = 0; i < size; ++i) {
                RadioButton rb = (RadioButton) inflater.inflate(R.layout.item_indicator_rbtn, null);
                indicator.addView(rb, params);

                // The stored selection, 0 until the gallery first changes it, decides which
                // indicator starts checked.
                if(i == indicatorSelectedPos){
                    rb.setChecked(true);
                }
                rbIndicators[i] = rb;
            }
        }
    }

    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // This runs for every child drawn, so comparing against indicatorSelectedPos limits it to
        // one setChecked call each time the selection moves.
        if (indicatorSelectedPos != getSelectedItemPosition() && rbIndicators != null) {
            rbIndicators[getSelectedItemPosition()].setChecked(true);
            indicatorSelectedPos = getSelectedItemPosition();
        }
        
        // The zero checks skip this until the gallery has been measured; after that, a child that
        // matches neither dimension gets width-by-width layout params.
        if (child.getWidth() != getMeasuredWidth() && child.getHeight() != getMeasuredHeight() && getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
            // 如果child之间的宽高不一样，还需要加上横向间距（本例中为0）
            Gallery.LayoutParams params = new Gallery.LayoutParams(getMeasuredWidth(), getMeasuredWidth());
            child.setLayoutParams(params);
        }
        // Returning true tells the Gallery to use t, which this method leaves unchanged.
        return true;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
     // 把 x 轴的速度设为0，y轴速度使用原来的
        return super.onFling(e1, e2, 0, velocityY);
    }
    
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // 控制滑动速度
        return super.onScroll(e1, e2, (float) (distanceX * 1.6), distanceY);
    }
}
