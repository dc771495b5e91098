/*
 * Checks the dialogs that AlertUtils builds by finding their views by id in Robolectric. The first
 * test covers the styled alert: its title text and colour, its button labels, colour and
 * background, a click reaching the listener and closing the dialog, and a null result once the
 * activity is finishing. The second test checks that the multi-choice alert shows both its item
 * list and its message.
 */
package com.velreren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velreren.publicLib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L11: AlertUtils shows its styled alerts, whose buttons reach their listeners. */
@RunWith(RobolectricTestRunner.class)
public class AlertUtilsTest
{
	@Test
	public void styledAlertButtonsReachTheirListenersAndAFinishingScreenGetsNone()
	{
		// Both fields are static and other callers set them, so they are reset to 0 here; the
		// colour and background asserted below are the ones AlertUtils uses when both are 0.
		AlertUtils.titleColorId = 0; // kept from other callers (PControler sets red)
		AlertUtils.buttonBgResId = 0;
		Activity activity = Robolectric.setupActivity(Activity.class);
		// An array so that the lambda can record which button it was told of.
		int[] clicked = {0};
		AlertDialog alert = AlertUtils.showAlert(activity, "SF1234567890", R.string.hasScanStringHint,
				R.string.close, null, R.string.copy, (dialog, which) -> clicked[0] = which);

		Resources res = activity.getResources();
		// The title view is the platform's alertTitle; it is looked up by name through
		// getIdentifier because that id is not public.
		TextView title = (TextView) alert.findViewById(res.getIdentifier("alertTitle", "id", "android"));
		assertEquals("扫描结果", title.getText().toString());
		assertEquals(res.getColor(R.color.main_color), title.getCurrentTextColor());
		Button copy = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		Button close = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("复制", copy.getText().toString());
		assertEquals("关闭", close.getText().toString());
		assertEquals(Color.WHITE, close.getCurrentTextColor());
		assertEquals(R.drawable.bg_btn_zhs_solid_padding_selector, shadowOf(close.getBackground()).getCreatedFromResId());

		copy.performClick();
		// The button's listener and the dismissal are posted to the main looper, so it is idled
		// before clicked and isShowing are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
		assertFalse(alert.isShowing());

		// For a finishing activity, showAlert is expected to return null instead of a dialog.
		activity.finish();
		assertNull(AlertUtils.showAlert(activity, "SF1234567890", R.string.hasScanStringHint,
				R.string.close, null, R.string.copy, null));
	}

	@Test
	public void multiChoiceAlertShowsItsListAndItsMessage()
	{
		Activity activity = Robolectric.setupActivity(Activity.class);
		// new boolean[2] starts both items unchecked; two items should give an adapter count of 2.
		AlertDialog alert = AlertUtils.showMultiChoiceAlert(activity, R.string.copy, R.string.hasScanStringHint,
				new String[] { "顺丰", "申通" }, new boolean[2], null, R.string.close, null, R.string.copy, null);
		assertTrue(alert.getListView().isShown());
		assertEquals(2, alert.getListView().getAdapter().getCount());
		// The message is expected as the first child of the dialog's custom frame, shown together
		// with the list.
		TextView msg = (TextView) ((ViewGroup) alert.findViewById(android.R.id.custom)).getChildAt(0);
		assertTrue(msg.isShown());
		assertEquals("复制", msg.getText().toString());
	}
}
