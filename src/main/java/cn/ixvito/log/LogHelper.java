/*
 * Sends errors to one shared SLF4J logger. The Throwable form logs the exception message together
 * with its stack trace.
 */
package cn.ixvito.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogHelper {

	private static final Logger log = LoggerFactory.getLogger(LogHelper.class);

	public static void error(Throwable e) {
		log.error(e.getMessage(), e);
	}

	public static void error(String message) {
		log.error(message);
	}

}
