// Stand-in for the pull-to-refresh library (a customised fork), which can't be had here: its grid
// view. The callers use it only as a plain GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.widget.GridView;

public class GridViewHF extends GridView {

	public GridViewHF(Context context) {
		super(context);
	}
}
