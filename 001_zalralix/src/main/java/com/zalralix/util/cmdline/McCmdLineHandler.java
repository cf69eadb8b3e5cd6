/*
 * Base for command-line parsers: subclasses parse the arguments, register option descriptions per
 * named section and send problems through handleError, which wraps the message in McError and
 * passes it to the exception handler. The default handler rethrows. printUsage writes the sections
 * in first-use order with descriptions aligned at a fixed column, and printUsageAndExit ends the
 * process after printing.
 */
package com.zalralix.util.cmdline;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

/**
 * Base of command-line handlers: option descriptions grouped in sections for the usage text, and
 * error reporting through an exception handler (by default the error is thrown).
 */
public abstract class McCmdLineHandler {

	/**
	 * Column where descriptions start; an option text already this long gets a single space.
	 */
	private static final int OPTION_COLUMN_WIDTH = 40;

	private final Map<String, List<McOptionDescription>> sections = new LinkedHashMap<>();
	/**
	 * Rethrows, so handleError throws the McError unless another handler is set.
	 */
	private MiExceptionHandler exceptionHandler = e -> {
		throw e;
	};

	public abstract void parse(String[] args);

	public abstract MiOpt<String> getErrors();

	public abstract void clearErrors();

	/**
	 * The arguments that are no options.
	 */
	public abstract Iterable<String> getAdditionalArguments();

	/**
	 * E.g. "[-p, --port <server_port>]"; a mandatory option has no brackets.
	 */
	protected static String formatOption(final char shortName, final String longName, final boolean mandatory, final String argumentName) {
		return format("-" + shortName + ", --" + longName, mandatory, argumentName);
	}

	protected static String formatOption(final String longName, final boolean mandatory, final String argumentName) {
		return format("--" + longName, mandatory, argumentName);
	}

	/**
	 * Example: ("-p, --port", false, "server_port") gives "[-p, --port <server_port>]"; a null
	 * argument name gives a bare flag such as "[--help]".
	 */
	private static String format(final String names, final boolean mandatory, final String argumentName) {
		final String option = argumentName == null ? names : names + " <" + argumentName + ">";
		return mandatory ? option : "[" + option + "]";
	}

	/**
	 * Sections are printed in the order they were first used; the empty name has no heading.
	 */
	protected void addOptionDescription(final String section, final McOptionDescription description) {
		// LinkedHashMap keeps sections in order of first use; a repeated section name appends to
		// its existing list.
		this.sections.computeIfAbsent(section, s -> new ArrayList<>()).add(description);
	}

	public void setExceptionHandler(final MiExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	protected void handleError(final String message) {
		this.exceptionHandler.handleException(McError.create(message));
	}

	public void printUsage(final PrintStream out) {
		out.println("Usage:");
		for (final Map.Entry<String, List<McOptionDescription>> section : this.sections.entrySet()) {
			if (!section.getKey().isEmpty()) {
				out.println();
				out.println(section.getKey() + ":");
			}
			for (final McOptionDescription description : section.getValue()) {
				final StringBuilder line = new StringBuilder("  ").append(description.getOption());
				if (!description.getDescription().isEmpty()) {
					// The do-while adds at least one space. Example: "  [-p, --port
					// <server_port>]" is 28 chars, so 12 spaces bring it to 40 before the
					// description.
					do {
						line.append(' ');
					} while (line.length() < OPTION_COLUMN_WIDTH);
					line.append(description.getDescription());
				}
				out.println(line);
			}
		}
	}

	protected void printUsageAndExit(final PrintStream out) {
		printUsage(out);
		// Flushing before exit makes sure buffered usage text reaches the stream.
		out.flush();
		// Exit status 0.
		System.exit(0);
	}

	public interface MiExceptionHandler {

		/**
		 * A handler that returns instead of throwing lets the caller of handleError carry on.
		 */
		void handleException(RuntimeException e);
	}

	public static final class McOptionDescription {

		private final String option;
		private final String description;

		public McOptionDescription(final String option, final String description) {
			this.option = option;
			this.description = description;
		}

		public String getOption() {
			return this.option;
		}

		public String getDescription() {
			return this.description;
		}
	}
}
