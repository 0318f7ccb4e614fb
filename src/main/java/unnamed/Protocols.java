/*
 * Fills the shared mail-word table when the class loads, and lets the harness clear it and build
 * it again: staticSuperCleaningRoutine leaves mailCommands null until staticClinitSuperClone calls
 * init once more.
 */
package unnamed;

import calrarel.CalraRel;

/**
 * Token tables for the codecs: mailCommands holds the SMTP and POP3 words that MailSession codes.
 */
public final class Protocols {
	public static String[] mailCommands;

	static {
		CalraRel.classLoaded("Protocols");
		// init runs after the key is registered, so the table is already filled when any other
		// code of the class reads it.
		init();
	}

	/**
	 * Each call builds a new array, so a reinit replaces the table instead of refilling the old
	 * one.
	 */
	private static void init() {
		mailCommands = new String[] { "HELO ", "EHLO ", "MAIL FROM:", "RCPT TO:", "DATA\r\n", "RSET\r\n",
			"VRFY ", "EXPN ", "HELP", "NOOP\r\n", "QUIT\r\n", "AUTH ", "LOGIN", "PLAIN", "STARTTLS",
			"USER ", "PASS ", "STAT\r\n", "LIST", "RETR ", "DELE ", "TOP ", "UIDL", "APOP ", "CAPA\r\n",
			"+OK ", "-ERR ", "250 ", "250-", "220 ", "221 ", "235 ", "334 ", "354 ", "421 ", "450 ",
			"451 ", "500 ", "501 ", "502 ", "503 ", "530 ", "535 ", "550 ", "551 ", "552 ", "553 ",
			"554 ", "OK", "octets", "messages", "Message-ID: <", "Message-Id: <", "Date: ", "From: ",
			"To: ", "Cc: ", "Subject: ", "Reply-To: ", "Return-Path: <", "Received: from ", "Received: ",
			"by ", "with ", "for <", "id ", "SMTP", "ESMTP", "MIME-Version: 1.0", "Content-Type: ",
			"Content-Transfer-Encoding: ", "text/plain", "text/html", "multipart/", "charset=",
			"boundary=", "quoted-printable", "base64", "7bit", "8bit", "X-Mailer: ", "X-", "\r\n.\r\n",
			"\r\n\r\n", "\r\n" };
	}

	/**
	 * Repeats the static block for the harness, registering the key again and rebuilding the table
	 * after a clean.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Protocols");
		init();
	}

	/**
	 * From here until the next staticClinitSuperClone, indexing mailCommands throws a
	 * NullPointerException.
	 */
	public static void staticSuperCleaningRoutine() {
		mailCommands = null;
	}
}
