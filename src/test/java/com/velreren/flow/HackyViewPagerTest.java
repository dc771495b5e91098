/*
 * Builds a three-page HackyViewPager in a vertical layout, with a RadioGroup of dots and a start
 * button that both begin GONE. The test checks that setIndicators fills and shows the dots, and
 * that the checked dot follows the page during a drag and on setCurrentItem. It also checks that
 * setBtnStart shows the button only on the last page. In open, the page is set before the dots and
 * button are attached, so they must take their first state from the pager's current item.
 */
package com.velreren.flow;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** L11: the pager's indicator follows the page and the start button shows on the last page. */
@RunWith(RobolectricTestRunner.class)
public class HackyViewPagerTest
{
	/**
	 * Set by open and read by the test and by checked().
	 */
	private Activity activity;
	private HackyViewPager pager;
	private RadioGroup indicator;
	private Button start;

	/** The caller: a three-page guide with its dots and its start button, opened at page. */
	private void open(int page)
	{
		activity = Robolectric.setupActivity(Activity.class);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		pager = new HackyViewPager(activity);
		indicator = new RadioGroup(activity);
		indicator.setVisibility(View.GONE);
		start = new Button(activity);
		start.setVisibility(View.GONE);
		// A 300 px wide pager makes the drag distances easy to read: 150 px is half a page.
		layout.addView(pager, new LinearLayout.LayoutParams(300, 300));
		layout.addView(indicator);
		layout.addView(start);
		activity.setContentView(layout);
		pager.setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return 3;
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				TextView page = new TextView(activity);
				page.setText("page " + position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}
		});
		// Without smooth scrolling the page changes at once, before the dots exist.
		pager.setCurrentItem(page, false);
		pager.setIndicators(activity.getLayoutInflater(), indicator, 3);
		pager.setBtnStart(start, 3);
		// Runs the layout and any posted work so the dots and the button reflect page 1.
		ShadowLooper.idleMainLooper();
	}

	private int checked()
	{
		// Finds the checked dot by its position among the group's children, not by its id.
		return indicator.indexOfChild(indicator.findViewById(indicator.getCheckedRadioButtonId()));
	}

	@Test
	public void indicatorFollowsThePageAndStartShowsOnTheLast()
	{
		open(1);
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertEquals(3, indicator.getChildCount());
		assertEquals(1, checked());

		// a finger drags page 1 back towards page 0: the dot stays halfway, and moves once page 0 is near
		pager.beginFakeDrag();
		// After 150 of 300 px, page 0 is half in view and the dot stays on 1; after 250 px in all,
		// the dot moves to 0.
		pager.fakeDragBy(150);
		assertEquals(1, checked());
		pager.fakeDragBy(100);
		assertEquals(0, checked());
		pager.endFakeDrag();

		// Index 2 is the last of three pages, where the start button must appear.
		pager.setCurrentItem(2, false);
		assertEquals(2, checked());
		assertEquals(View.VISIBLE, start.getVisibility());
		pager.setCurrentItem(1, false);
		assertEquals(1, checked());
		assertEquals(View.GONE, start.getVisibility());
	}
}
