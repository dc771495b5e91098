/*
 * Replaces the default uncaught-exception behaviour with a crash screen. It builds a text report
 * from the exception's stack trace and from every nested cause's trace, then passes the report
 * through PControler2.CreateInformationString with the stored context. Finally it starts
 * CrashActivity and kills the current process.
 */
package com.velreren.crash.report;

import android.content.Context;
import android.content.Intent;

import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context myContext;

	public ExceptionHandler(Context context ) {
		myContext = context;
	}

	@Override
	// 再写出未catch住任何异常时被调用的函数
	public void uncaughtException(Thread thread, Throwable exception) {
		String errorInfo = "";

		String LINE_SEPARATOR = "\n";
		errorInfo += LINE_SEPARATOR + LINE_SEPARATOR;
		errorInfo += "Stack : " + LINE_SEPARATOR;
		errorInfo += "======= " + LINE_SEPARATOR;
		// 然后我们将这个异常的栈中的 来源 和元素 记录下来 输出到指定的字符串
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		exception.printStackTrace(printWriter);
		errorInfo += result.toString();

		// The cause chain is followed through getCause until null, and each cause's trace is
		// appended once under a single Cause header.
		Throwable cause = exception.getCause();
		if (cause != null) {
			errorInfo += LINE_SEPARATOR;
			errorInfo += "Cause : " + LINE_SEPARATOR;
			errorInfo += "======= " + LINE_SEPARATOR;
		}

		while (cause != null) {
			result.getBuffer().setLength(0);// only this cause's trace is added
			cause.printStackTrace(printWriter);
			errorInfo += result.toString();
			cause = cause.getCause();
		}
		printWriter.close();

		String report = PControler2.CreateInformationString(myContext,errorInfo);

		Intent intent = new Intent(myContext, CrashActivity.class);

		// Only developer builds pass the stack trace to the crash screen
		if (Const2.DEVELOPER_MODE2) {

			exception.printStackTrace();
			intent.putExtra("STACKTRACE", report);
		}

		// The crash screen must be started before the process is killed below; outside developer
		// mode it receives no STACKTRACE extra.
		myContext.startActivity(intent);

		// Terminate the crashed process
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);

	}

}
