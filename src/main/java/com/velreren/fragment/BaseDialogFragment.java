/*
 * A titleless DialogFragment base with a shared style, whose window is resized on each start and
 * adjusts for the soft keyboard.
 */
package com.velreren.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velreren.publicLib.R;
import com.velreren.utils.Const2;

public class BaseDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.BaseDialogFragment);
    }
    
    @Override
    public void onStart() {
    	// The dialog is null when the fragment is shown as a plain embedded fragment, and then no
    	// sizing is done.
    	if (getDialog() != null) {
	    	// The width is the display width minus twice the ten_dp dimension, one margin on each
	    	// side; the height wraps the content.
	    	getDialog().getWindow().setLayout(Const2.displayWidth - (int)getResources().getDimension(R.dimen.ten_dp)*2, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	}
    	super.onStart();
    }
}
