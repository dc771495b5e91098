/*
 * Lays out an InSquareGallery 300 px wide, with wrap_content height, over three items of 100 by 50
 * px. It checks that the gallery's height comes out equal to its width, that setIndicators starts
 * with the first dot checked, and that once position 2 is selected and drawn, the dot moves to 2
 * and the selected item fills the 300 by 300 square.
 */
package com.velreren.flow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** L11: the gallery is square, its pictures fill it, and its indicator follows the selected picture. */
@RunWith(RobolectricTestRunner.class)
public class InSquareGalleryTest
{
	@Test
	public void squareGalleryWithIndicatorFollowingTheSelection()
	{
		// the caller: a gallery of three pictures 300 px wide, with its dots below
		Activity activity = Robolectric.setupActivity(Activity.class);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		InSquareGallery gallery = new InSquareGallery(activity);
		RadioGroup indicator = new RadioGroup(activity);
		// The height is left to the gallery, so the 300 it reports must come from the width.
		layout.addView(gallery, new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(indicator);
		activity.setContentView(layout);
		gallery.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"})
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View picture = super.getView(position, convertView, parent);
				// The items ask for 100 by 50, so a final size of 300 by 300 can only come from
				// the gallery.
				picture.setLayoutParams(new Gallery.LayoutParams(100, 50));
				return picture;
			}
		});
		gallery.setIndicators(activity.getLayoutInflater(), indicator, 3);
		ShadowLooper.idleMainLooper();

		assertEquals(300, gallery.getHeight());
		assertEquals(0, indicator.indexOfChild(indicator.findViewById(indicator.getCheckedRadioButtonId())));

		gallery.setSelection(2);
		ShadowLooper.idleMainLooper();
		// The dot is asserted only after this draw pass into a bitmap of the gallery's size.
		gallery.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		assertEquals(2, indicator.indexOfChild(indicator.findViewById(indicator.getCheckedRadioButtonId())));
		// Runs the work posted during the draw before the selected item's size is read.
		ShadowLooper.idleMainLooper();
		assertEquals(300, gallery.getSelectedView().getWidth());
		assertEquals(300, gallery.getSelectedView().getHeight());
	}
}
