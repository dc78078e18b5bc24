// Stand-in for the missing 3D engine: log output (0 = errors, 1 = warnings, 2 = messages).
package com.a.a;

public class Logger {

	private static int logLevel = 1;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void log(String msg, int level) {
		if (level <= logLevel)
			System.out.println(msg);
	}

	public static void logMessage(String msg) {
		log(msg, 2);
	}
}
