/*
 * Builds RatioImageView from an attribute set holding ratioWidth, ratioHeight and keepHeight,
 * measures it with exact width and height specs, and checks the size it settles on.
 */
package com.velreren.widgets;

import android.view.View;

import com.velreren.publicLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;

/** L11: RatioImageView takes its ratio from its layout attributes. */
@RunWith(RobolectricTestRunner.class)
public class RatioImageViewTest
{
	/** Inflates the view with ratioWidth:ratioHeight (and keepHeight) and measures it in width x height. */
	private static int[] measure(String ratioWidth, String ratioHeight, boolean keepHeight, int width, int height)
	{
		RatioImageView view = new RatioImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.ratioWidth, ratioWidth)
				.addAttribute(R.attr.ratioHeight, ratioHeight)
				.addAttribute(R.attr.keepHeight, String.valueOf(keepHeight))
				.build());
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
	}

	@Test
	public void sizeFollowsTheRatioFromWidthOrFromHeight()
	{
		// With keepHeight false the 400 width is kept and the height is derived as 400 * 3 / 4 =
		// 300, ignoring the 50 offered. With true the 300 height is kept and the width is derived
		// as 300 * 4 / 3 = 400.
		assertArrayEquals(new int[] {400, 300}, measure("4", "3", false, 400, 50));
		assertArrayEquals(new int[] {400, 300}, measure("4", "3", true, 50, 300));
		assertArrayEquals(new int[] {400, 50}, measure("0", "3", false, 400, 50)); // no ratio: the layout's size
	}
}
