/*
 * A plain TextView subclass with only the code constructor, so layout XML cannot inflate it.
 */
package com.velreren.widgets;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView made in code (BasePtrGridFragment's empty view); its typeface is TextView's own.
 */
public class TypefaceTextView extends TextView {

	public TypefaceTextView(Context context) {
		super(context);
	}
}
