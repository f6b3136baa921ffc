/*
 * Opens the default mail client with a prefilled address, subject and body by running a mailto
 * command through cmd.exe. The constructor percent-encodes all three parts.
 */
package com.branorio.pdnaex;

import java.io.IOException;

public class WindowsEmailMessage {
	private String mToAddress;
	private String mSubject;
	private String mBody;
	
	/**
	 * replaceAll takes a regex, hence the escaped question mark. Percent is replaced first so that
	 * the % signs added by later replacements are not encoded again: a space becomes %20, not
	 * %2520.
	 */
	private static String escapeWhitespace(String str) {
		// Percent signs and quotes are encoded so they cannot break out of the quoted command argument
		str = str.replaceAll("%", "%25");
		str = str.replaceAll("\"", "%22");
		str = str.replaceAll("&", "%26");
		str = str.replaceAll("\\?", "%3F");
		str = str.replaceAll("#", "%23");
		str = str.replaceAll(" ", "%20");
		str = str.replaceAll("\t", "%09");
		str = str.replaceAll("\r", "%0D");
		str = str.replaceAll("\n", "%0A");
		return str;
	}
	
	public WindowsEmailMessage(String toAddress, String subject, String body) {
		mToAddress = escapeWhitespace(toAddress);
		mSubject = escapeWhitespace(subject);
		mBody = escapeWhitespace(body);
	}
	
	public void launchInClient() throws IOException {
		String command = "cmd.exe /C start mailto:\"" + mToAddress + "?subject=" + mSubject + "&body=" + mBody + "\"";
		Runtime.getRuntime().exec(command);
	}
}
