/*
 * Tests the phone and email check-code flows shared by CheckCodeFragment and
 * CheckCodeDialogFragment against the Shop rule's server. Form and DialogForm build the same plain
 * view from form() and then call setupPhoneCheckCode and setupEmailCheckCode on it in
 * onCreateView, so the fragments find their widgets by id. The helpers type into and click widgets
 * of the current form view. Each test switches that view to the dialog's view when it tests the
 * dialog. The tests check toasts, button clickability during the countdown, code validity tied to
 * the number, and that late answers after the form is gone cause no failure.
 */
package com.velreren.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenrebex.qysale_supplier.LoginActivityTest;
import cn.fenrebex.qysale_supplier.Shop;

import com.velreren.activity.ModulesActivity;
import com.velreren.publicLib.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L8: the phone and email check codes of CheckCodeFragment and CheckCodeDialogFragment. */
@RunWith(RobolectricTestRunner.class)
public class CheckCodeFragmentTest
{
	@Rule
	public Shop shop = new Shop();

	/**
	 * Kept so close() can destroy the activity after each test.
	 */
	private ActivityController<ModulesActivity> controller;
	/**
	 * This is the view the helpers act on; open() sets it to the fragment's view, and the dialog
	 * tests reset it to the dialog's view.
	 */
	private View form;

	/**
	 * The email field has no resource id, so a fresh one is made here and passed to
	 * setupEmailCheckCode directly.
	 */
	private static final int EMAIL = View.generateViewId();

	/** The callers: a form with the ids the fragments look up, and an email field of their own. */
	static View form(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		for(int id : new int[] { R.id.etPhoneNum, R.id.btnGetPhoneCheckCode, R.id.etPhoneCheckCode, EMAIL, R.id.btnGetEmailCheckCode, R.id.etEmailCheckCode })
		{
			// Only the two get-code ids become buttons; every other id, the email one included,
			// becomes an EditText, so the casts in the helpers and in onCreateView hold.
			View view = id == R.id.btnGetPhoneCheckCode || id == R.id.btnGetEmailCheckCode ? new Button(context) : new EditText(context);
			view.setId(id);
			layout.addView(view);
		}
		return layout;
	}

	public static class Form extends CheckCodeFragment
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View form = form(getActivity());
			setupPhoneCheckCode(form);
			// The email field is handed in rather than looked up by the fragment, so the caller
			// chooses which field holds the address.
			setupEmailCheckCode(form, (EditText) form.findViewById(EMAIL));
			return form;
		}
	}

	public static class DialogForm extends CheckCodeDialogFragment
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View form = form(getActivity());
			setupPhoneCheckCode(form);
			setupEmailCheckCode(form, (EditText) form.findViewById(EMAIL));
			return form;
		}
	}

	private Form open()
	{
		controller = Robolectric.buildActivity(ModulesActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ModulesActivity.class).putExtra(ModulesActivity.FRAGMENT_CLASS, Form.class)).setup();
		// Found by the tag "Form", which is the tag the test expects the hosted fragment to get.
		Form fragment = (Form) controller.get().getSupportFragmentManager().findFragmentByTag("Form");
		form = fragment.getView();
		return fragment;
	}

	@After
	public void close()
	{
		controller.destroy();// stops the countdowns
		Thread.setDefaultUncaughtExceptionHandler(null);// ModulesActivity's crash handler ends the JVM
	}

	private void type(int id, String text)
	{
		((EditText) form.findViewById(id)).setText(text);
	}

	private void click(int id, String toast) throws Exception
	{
		// Cleared first so a toast from an earlier click cannot satisfy the wait.
		ShadowToast.reset();
		form.findViewById(id).performClick();
		// Waits until the latest toast is exactly the expected text; a different or missing toast
		// keeps it waiting.
		Shop.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private String text(int id)
	{
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	@Test
	public void phoneAndEmailCodes() throws Exception
	{
		Form fragment = open();
		// The checks run in order: an empty number, then a ten-digit one, then an eleven-digit one
		// that the server accepts.
		click(R.id.btnGetPhoneCheckCode, "请输入手机号码");
		type(R.id.etPhoneNum, "1380013800");
		click(R.id.btnGetPhoneCheckCode, "手机号码不足11位");
		type(R.id.etPhoneNum, "13800138001");
		click(R.id.btnGetPhoneCheckCode, "验证码已发送");
		// The button stays unclickable while the countdown runs.
		assertFalse(form.findViewById(R.id.btnGetPhoneCheckCode).isClickable());
		Shop.waitFor(() -> text(R.id.btnGetPhoneCheckCode).equals("59 获取验证码"));

		// The code the server issued for that number is read back from the server, not guessed.
		String code = shop.server.getCheckCode("13800138001");
		type(R.id.etPhoneCheckCode, "0000");
		// A wrong code fails and shows a toast; this is checked right after the call, with no
		// wait.
		assertFalse(fragment.isEtPhoneCheckValid());
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		type(R.id.etPhoneCheckCode, code);
		assertTrue(fragment.isEtPhoneCheckValid() && fragment.isPhoneCheckValid());
		// the code holds for the number it was sent to only
		type(R.id.etPhoneNum, "13800138002");
		// The field is cleared before the same code is typed again for the changed number.
		type(R.id.etPhoneCheckCode, "");
		type(R.id.etPhoneCheckCode, code);
		assertTrue(fragment.isEtPhoneCheckValid());
		// isEtPhoneCheckValid only matches the typed code, while isPhoneCheckValid also needs the
		// number to be unchanged since the code was sent.
		assertFalse(fragment.isPhoneCheckValid());

		type(EMAIL, "supplier@qq");
		// An address with no dot in the domain is refused before any request is made.
		click(R.id.btnGetEmailCheckCode, "邮箱为空或格式不正确");
		type(EMAIL, "supplier@qq.com");
		click(R.id.btnGetEmailCheckCode, "验证码已发送");
		// The fragment keeps the code it was sent, so that code must match the server's code for
		// the address.
		assertEquals(shop.server.getCheckCode("supplier@qq.com"), fragment.getEmailCheckCode());
		// The notice dialog names the address and a webmail page for its domain.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("验证邮件已发送", shadowOf(notice).getTitle());
		assertEquals("验证邮件已发送到您的邮箱：supplier@qq.com，请登录邮箱查看验证码：http://email.qq.com",
				((TextView) notice.findViewById(R.id.tvDesc)).getText().toString());
		Shop.waitFor(() -> text(R.id.btnGetEmailCheckCode).equals("59 获取邮箱验证码"));
		assertEquals(Collections.emptyList(), shop.server.getPlainRequests());// numbers, addresses and codes over HTTPS
	}

	@Test
	public void theDialogSendsBothCodes() throws Exception
	{
		open();
		DialogForm dialog = new DialogForm();
		dialog.show(controller.get().getSupportFragmentManager(), "codes");
		// The dialog comes up after show() returns, so the test waits for it before reading its
		// view.
		Shop.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
		form = dialog.getView();
		type(R.id.etPhoneNum, "13800138003");
		click(R.id.btnGetPhoneCheckCode, "验证码已发送");
		type(R.id.etPhoneCheckCode, shop.server.getCheckCode("13800138003"));
		assertTrue(dialog.isEtPhoneCheckValid() && dialog.isPhoneCheckValid());
		Shop.waitFor(() -> text(R.id.btnGetPhoneCheckCode).equals("59 获取验证码"));

		type(EMAIL, "supplier@163.com");
		click(R.id.btnGetEmailCheckCode, "验证码已发送");
		assertEquals(shop.server.getCheckCode("supplier@163.com"), dialog.getEmailCheckCode());
		// The webmail link in the notice follows the domain of the address.
		assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvDesc)).getText().toString()
				.endsWith("http://email.163.com"));
	}

	@Test
	public void anEmailAnswerAfterTheFormIsGoneIsDropped() throws Exception
	{
		Form fragment = open();
		type(EMAIL, "supplier@qq.com");
		form.findViewById(R.id.btnGetEmailCheckCode).performClick();
		// This is the loading dialog opened by the click; it is held so the test can wait for it
		// to close.
		Dialog loading = ShadowDialog.getLatestDialog();
		// commitNow removes the fragment before the server answers; the test passes as long as the
		// dialog closes with no exception.
		controller.get().getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
		Shop.waitFor(() -> !loading.isShowing());

		DialogForm dialog = new DialogForm();
		dialog.show(controller.get().getSupportFragmentManager(), "codes");
		Shop.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
		form = dialog.getView();
		type(EMAIL, "supplier@163.com");
		form.findViewById(R.id.btnGetEmailCheckCode).performClick();
		Dialog sending = ShadowDialog.getLatestDialog();
		dialog.dismiss();
		// Runs the dismiss transaction at once, so the dialog fragment is gone before the answer
		// arrives.
		controller.get().getSupportFragmentManager().executePendingTransactions();
		Shop.waitFor(() -> !sending.isShowing());
	}

	@Test
	public void aRefusedOrUnreachableRequestFreesTheButton() throws Exception
	{
		open();
		type(R.id.etPhoneNum, "23800138001");
		// The server refuses this number, so its message is shown and the button is freed at once.
		click(R.id.btnGetPhoneCheckCode, "号码不正确");
		assertTrue(form.findViewById(R.id.btnGetPhoneCheckCode).isClickable());
		// the server is gone; the proxy settings stay, so nothing leaves this machine
		LoginActivityTest.serverDown(shop);
		type(R.id.etPhoneNum, "13800138001");
		// With the server down the request fails; the test expects the network-error toast and a
		// clickable button.
		click(R.id.btnGetPhoneCheckCode, "网络错误，请检查网络后重试");
		assertTrue(form.findViewById(R.id.btnGetPhoneCheckCode).isClickable());
		type(EMAIL, "supplier@qq.com");
		click(R.id.btnGetEmailCheckCode, "网络错误，请检查网络后重试");
		assertTrue(form.findViewById(R.id.btnGetEmailCheckCode).isClickable());
	}
}
