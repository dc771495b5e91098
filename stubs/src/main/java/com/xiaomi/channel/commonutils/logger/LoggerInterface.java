// Stand-in for the Xiaomi push SDK, which can't be had here: the logger the app hands to it.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
	void setTag(String tag);

	void log(String content, Throwable t);

	void log(String content);
}
