/*
 * Turns command-line arguments into a list of McCmd, each holding an option with its dashes kept
 * and an optional value. buildCommandList walks the array with an index so it can look one
 * argument ahead. An argument counts as an option when it begins with a dash; any other argument
 * is used only as the value of the option before it.
 */
package com.zalralix.client.main.local;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Builds McCmd */
public class McClientCmdBuilder {

	/**
	 * Matches one or two dashes at the start, so find succeeds for any argument beginning with a
	 * dash.
	 */
	private static final Pattern COMMAND_PREFIX = Pattern.compile("^-{1,2}");
	private static final String SPACES = "\\s+";

	public static class McCmd {
		private final String command;
		private final MiOpt<String> commandParameter;

		public McCmd(final String command, final MiOpt<String> commandParameter) {
			this.command = command;
			this.commandParameter = commandParameter;
		}

		public String getCommand() {
			return this.command;
		}

		public MiOpt<String> getCommandParameter() {
			return this.commandParameter;
		}
	}

	public static MiList<McCmd> buildCommandList(final String[] commands) {
		final MiList<McCmd> result = McTypeSafe.createArrayList();
		int i = 0;
		for (final String str : commands) {
			final Matcher comamndMatcher = COMMAND_PREFIX.matcher(str);
			if (comamndMatcher.find()) {
				// An option and value in one argument, e.g. "-port 8080", splits into ["-port",
				// "8080"] and gives McCmd("-port", "8080").
				final String[] possibleCommandWithArgument = str.split(SPACES);
				if (containsNonEmptyCommandWithNonEmptyValue(possibleCommandWithArgument)) {
					// handles a command and its value given in one argument, e.g. "-xxx x"
					result.add(new McCmd(possibleCommandWithArgument[0], McOpt.opt(possibleCommandWithArgument[1])));
				} else if (i < commands.length) {
					final String command = str;
					if (i < commands.length - 1) {
						// Example: ["-user", "bob", "-debug"] gives ("-user", "bob") and
						// ("-debug", none); "bob" adds nothing itself because it has no dash.
						final String lookAhead = commands[i + 1];
						final Matcher lookAheadMatcher = COMMAND_PREFIX.matcher(lookAhead);
						if (lookAheadMatcher.find()) {
							result.add(new McCmd(command, McOpt.<String> none()));
						} else {
							result.add(new McCmd(command, McOpt.opt(lookAhead)));
						}
					} else {
						result.add(new McCmd(command, McOpt.<String> none()));
					}
				}
			}
			// Counts every argument, matched or not, so i stays the index of str in the array.
			i++;
		}
		return result;
	}

	private static boolean containsNonEmptyCommandWithNonEmptyValue(final String[] commandWithArgument) {
		// Exactly two non-empty pieces are required; "-a b c" splits into three and takes the
		// look-ahead path with the whole string as the command.
		if (commandWithArgument.length == 2 && !commandWithArgument[0].isEmpty() && !commandWithArgument[1].isEmpty()) {
			return true;
		}
		return false;
	}

}
