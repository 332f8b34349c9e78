/*
 * Forwards log messages to the LogManagerWD singleton. For a Throwable, it first writes the
 * exception's stack trace into one string, followed by a separate trace for each cause in the
 * chain, and logs that string.
 */
package com.ixvovo.application.logmanage;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogWD {

	public static void writeMsg(Object obj,int nLevel,String szMsg)
	{		
		LogManagerWD.getInstance().Log(obj, nLevel, szMsg);
	}
	
	public static void writeMsg(Throwable ex)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		
		String result = sw.toString();		
		LogManagerWD.getInstance().Log(result);	 
	}
	
}
