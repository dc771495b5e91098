/*
 * Runs SendEmailTask against a GreenMail SMTP server on a free loopback port and inspects what
 * that server received. Before each test, startMailServer points GmailsenderPlugin.Mail's static
 * host, port and ssl at the server, and stopMailServer stops it afterwards. The send helper builds
 * the task, captures its dialog, records the listener's result in outcome, executes the task and
 * waits for the dialog to close. The tests then check the received message's headers, body parts
 * and attachment.
 */
package com.velreren.task;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import cn.fenrebex.qysale_supplier.Shop;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.velreren.utils.GmailsenderPlugin;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;

/** L7: SendEmailTask sends through GmailsenderPlugin.Mail, pointed at a local SMTP server. */
@RunWith(RobolectricTestRunner.class)
public class SendEmailTaskTest
{
	/**
	 * Port 0 together with dynamicPort leaves the choice of port to the server; startMailServer
	 * reads the chosen port back after start.
	 */
	private final GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
	private String outcome;

	@Before
	public void startMailServer()
	{
		// a crash handler left by an activity of an earlier test would end the JVM when the mail
		// server's thread sees the aborted send below
		Thread.setDefaultUncaughtExceptionHandler(null);
		smtp.start();
		smtp.setUser("sender@mail.example", "sender@mail.example", "YOUR_PASSWORD");// the task's sign-in
		// These are statics, so they must be set before the task is built, and they still hold
		// this test's port after it ends; ssl is off because this server speaks plain SMTP.
		GmailsenderPlugin.Mail.host = "127.0.0.1";
		GmailsenderPlugin.Mail.port = smtp.getSmtp().getPort();
		GmailsenderPlugin.Mail.ssl = false;
	}

	@After
	public void stopMailServer()
	{
		smtp.stop();
	}

	private void send(String subject, String body) throws Exception
	{
		SendEmailTask task = new SendEmailTask(Robolectric.buildActivity(Activity.class).setup().get(), subject, body);
		Dialog sending = ShadowDialog.getLatestDialog();
		task.setOnSendEmailListener(new SendEmailTask.OnSendEmailListener()
		{
			@Override
			public void onSendSuccess()
			{
				outcome = "success";
			}

			@Override
			public void onSendFail()
			{
				outcome = "fail";
			}
		});
		task.execute();
		Shop.waitFor(() -> !sending.isShowing());
	}

	/**
	 * The task's mail is multipart, so its content is cast to reach the parts by index.
	 */
	private static Multipart content(MimeMessage message) throws Exception
	{
		return (Multipart) message.getContent();
	}

	@Test
	public void aMailWithItsBody() throws Exception
	{
		send("意见反馈", "订单列表加载很慢");
		assertEquals("success", outcome);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Index 0 is this send's message because JUnit builds a new test instance, and with it a
		// fresh GreenMail, for each test.
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("意见反馈", mail.getSubject());
		assertEquals("receiver@mail.example", mail.getAllRecipients()[0].toString());
		assertEquals("sender.alias@mail.example", mail.getFrom()[0].toString());
		assertEquals("订单列表加载很慢", content(mail).getBodyPart(0).getContent());
	}

	@Test
	public void anEmptyBodySendsTheErrorTraceOrFailsWithoutIt() throws Exception
	{
		// With no trace file on external storage, an empty body is expected to give a failed send,
		// the failure toast and nothing delivered.
		send("错误报告", "");
		assertEquals("fail", outcome);
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, smtp.getReceivedMessages().length);

		// Once the trace file exists under vm on external storage, a null body is expected to send
		// it: part 0 names the file and part 1 attaches it.
		File trace = new File(Environment.getExternalStorageDirectory(), "vm/.errorTrace.txt");
		FileUtils.writeStringToFile(trace, "java.lang.NullPointerException\n\tat Home.onResume", StandardCharsets.UTF_8);
		send("错误报告", null);
		assertEquals("success", outcome);
		Multipart parts = content(smtp.getReceivedMessages()[0]);
		assertEquals("errorTrace.txt", parts.getBodyPart(0).getContent());
		BodyPart attached = parts.getBodyPart(1);
		assertEquals(".errorTrace.txt", attached.getFileName());
		// Mail transfer turns line ends into CRLF, so they are turned back to LF before the
		// attachment is compared with the file.
		assertEquals(FileUtils.readFileToString(trace, StandardCharsets.UTF_8),
				new String(attached.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n"));
	}
}
