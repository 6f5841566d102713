// Stand-in for the security library's PatternMatcherWrapper: java.util.regex matching with a time limit and a step limit against runaway patterns.
package com.zoho.security.api.wrapper;

import com.adventnet.iam.security.IAMSecurityException;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pattern is compiled at construction, so a bad one throws PatternSyntaxException there. The
 * limits hold for each match attempt (each find of a replace), and every character the matcher
 * reads is a step. Passing the time limit (milliseconds) throws IAMSecurityException in either
 * mode; passing the step limit throws in ERROR mode and is only logged in LOGGING mode.
 */
public class PatternMatcherWrapper {

	public enum PatternMatcherMode {
		ERROR, LOGGING
	}

	private static final Logger LOGGER = Logger.getLogger(PatternMatcherWrapper.class.getName());

	private final Pattern pattern;
	private final long timeout;
	private final long iterations;
	private PatternMatcherMode mode = PatternMatcherMode.ERROR;

	public PatternMatcherWrapper(String regex, long timeout, long iterations) {
		this.pattern = Pattern.compile(regex);
		this.timeout = timeout;
		this.iterations = iterations;
	}

	public void setMode(PatternMatcherMode mode) {
		this.mode = mode;
	}

	public boolean matches(String input) {
		return pattern.matcher(new LimitedText(input)).matches();
	}

	public String replaceAll(String input, String replacement) {
		return replace(input, replacement, true);
	}

	public String replaceFirst(String input, String replacement) {
		return replace(input, replacement, false);
	}

	private String replace(String input, String replacement, boolean all) {
		LimitedText text = new LimitedText(input);
		Matcher matcher = pattern.matcher(text);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			matcher.appendReplacement(result, replacement);
			if (!all) {
				break;
			}
			text.restart();
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * The input as the matcher sees it, counting each read.
	 */
	private class LimitedText implements CharSequence {

		private final String text;
		private long deadline;
		private long steps;
		private boolean logged = false;

		LimitedText(String text) {
			this.text = text;
			restart();
		}

		void restart() {
			deadline = System.currentTimeMillis() + timeout;
			steps = 0;
		}

		@Override
		public char charAt(int index) {
			if (++steps > iterations && !logged) {
				if (mode == PatternMatcherMode.ERROR) {
					throw new IAMSecurityException("Regular expression passed " + iterations + " steps: " + pattern.pattern());
				}
				logged = true;
				LOGGER.log(Level.WARNING, "Regular expression passed {0} steps: {1}", new Object[] { iterations, pattern.pattern() });
			}
			if (steps % 1000 == 0 && System.currentTimeMillis() > deadline) {
				throw new IAMSecurityException("Regular expression passed " + timeout + " ms: " + pattern.pattern());
			}
			return text.charAt(index);
		}

		@Override
		public int length() {
			return text.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return text.subSequence(start, end);
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
