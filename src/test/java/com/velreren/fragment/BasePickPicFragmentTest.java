/*
 * Drives BasePickPicFragment through a test subclass hosted in ModulesActivity. A button click
 * opens the pick menu, a menu row starts the camera or the gallery, and simulated activity results
 * finish the pick. PhotoFragment records what onPickPhoto hands back so the tests can check it.
 * Both tests recreate the activity while the outside app is in front, so the pick state must
 * outlive the fragment instance that started it, including the view id 42 and the 300 x 200 size.
 */
package com.velreren.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velreren.activity.ModulesActivity;
import com.velreren.publicLib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** L10: take or choose a photo, crop it, and get it back through onPickPhoto. */
@RunWith(RobolectricTestRunner.class)
public class BasePickPicFragmentTest
{
	/** The caller: a photo button that opens the pick menu for a 300 x 200 picture. */
	public static class PhotoFragment extends BasePickPicFragment
	{
		/**
		 * These stay null and 0 until onPickPhoto runs, so an assertNull on picked means no photo
		 * was delivered.
		 */
		Uri picked;
		int pickedViewId;
		Button button;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			FrameLayout layout = new FrameLayout(getActivity());
			button = new Button(getActivity());
			// This id is the viewId expected back in onPickPhoto, and the expected output file
			// name ends in it.
			button.setId(42);
			// 300 and 200 reappear as the crop intent's outputX and outputY extras.
			button.setOnClickListener(v -> showPickPhotoMenu(v, 300, 200));
			layout.addView(button);
			return layout;
		}

		@Override
		protected void onPickPhoto(Uri imageUri, int viewId)
		{
			picked = imageUri;
			pickedViewId = viewId;
		}
	}

	/**
	 * Taken when the test instance is built, before any screen starts, and put back after each
	 * test so a handler installed while the activity ran does not outlive the test.
	 */
	private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler()
	{
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	/**
	 * Every intent is expected to write to this one file and every result to name it; it is built
	 * from the external storage directory and the button id 42.
	 */
	private final Uri photo = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_photo42.jpg"));
	private ActivityController<ModulesActivity> controller;

	private PhotoFragment fragment()
	{
		// Looked up again on each call because recreate() replaces the activity and its fragment,
		// so a saved reference would point at the old instance.
		return (PhotoFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Opens the screen when it is not open, taps the photo button and picks the menu's item at position. */
	private ShadowActivity.IntentForResult pick(int position)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModulesActivity.class)
				.putExtra(ModulesActivity.FRAGMENT_CLASS, PhotoFragment.class);
		// Built once per test, so the second pick in a test taps the same screen, which may have
		// been recreated.
		if(controller == null)
			controller = Robolectric.buildActivity(ModulesActivity.class, intent).setup();
		fragment().button.performClick();
		// Runs the queued main-thread work so the popup exists before it is read.
		ShadowLooper.idleMainLooper();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView();
		// Position 0 is the camera and 1 is the gallery, as the tests' intent actions show.
		items.performItemClick(null, position, position);
		// Returns the intent with its request code, which the tests feed back into the recreated
		// activity.
		return shadowOf(controller.get()).getNextStartedActivityForResult();
	}

	@Test
	public void takenPhotoIsCroppedAndHandedOn()
	{
		ShadowActivity.IntentForResult camera = pick(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(photo, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// the screen is recreated while the camera is in front
		controller.recreate();
		// Null data: the camera writes to EXTRA_OUTPUT, so the result carries nothing and the
		// fragment must answer from the saved request alone.
		shadowOf(controller.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		assertEquals(200, crop.intent.getIntExtra("outputY", 0));
		// A camera photo is not handed on until the crop returns.
		assertNull(fragment().picked);

		// receiveResult finds the request code from the crop intent itself.
		shadowOf(controller.get()).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertEquals(photo, fragment().picked);
		assertEquals(42, fragment().pickedViewId);
	}

	@Test
	public void cancelGivesNothingAndAChosenPhotoSurvivesRecreation()
	{
		ShadowActivity.IntentForResult gallery = pick(1);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// A cancelled pick leaves picked null.
		shadowOf(controller.get()).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
		assertNull(fragment().picked);

		gallery = pick(1);
		assertEquals("image/*", gallery.intent.getType());
		assertEquals("true", gallery.intent.getStringExtra("crop"));
		assertEquals(photo, gallery.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// the screen is recreated while the gallery is in front
		controller.recreate();
		shadowOf(controller.get()).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, null);
		assertEquals(photo, fragment().picked);
		assertEquals(42, fragment().pickedViewId);
		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult()); // no crop after a gallery pick
	}
}
