// Stand-in for jargs' CmdLineParser (not served by Maven Central): only the members this project calls.
package jargs.gnu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * GNU-style command line parser: "-s", "--long", "--long=value", "--long value", "-abc" for
 * several flags, "--" ends the options; other arguments are kept as remaining arguments.
 */
public class CmdLineParser {

	public abstract static class OptionException extends Exception {
		private static final long serialVersionUID = 1L;

		OptionException(String message) {
			super(message);
		}
	}

	public static class UnknownOptionException extends OptionException {
		private static final long serialVersionUID = 1L;

		UnknownOptionException(String optionName) {
			super("Unknown option '" + optionName + "'");
		}
	}

	public static class IllegalOptionValueException extends OptionException {
		private static final long serialVersionUID = 1L;

		IllegalOptionValueException(Option option, String value) {
			super(value == null ? "Option " + option.describe() + " needs a value" : "Illegal value '" + value + "' for option " + option.describe());
		}
	}

	public abstract static class Option {
		private final String shortForm;
		private final String longForm;
		private final boolean wantsValue;

		protected Option(String shortForm, String longForm, boolean wantsValue) {
			if (longForm == null) {
				throw new IllegalArgumentException("'longForm' is null");
			}
			this.shortForm = shortForm;
			this.longForm = longForm;
			this.wantsValue = wantsValue;
		}

		public String shortForm() {
			return shortForm;
		}

		public String longForm() {
			return longForm;
		}

		public boolean wantsValue() {
			return wantsValue;
		}

		/**
		 * Turns the argument text into the option's value; flags never get one.
		 */
		protected abstract Object parseValue(String arg) throws IllegalOptionValueException;

		String describe() {
			return shortForm == null ? "--" + longForm : "-" + shortForm + "/--" + longForm;
		}

		public static class BooleanOption extends Option {
			public BooleanOption(String shortForm, String longForm) {
				super(shortForm, longForm, false);
			}

			@Override
			protected Object parseValue(String arg) {
				return Boolean.TRUE;
			}
		}

		public static class StringOption extends Option {
			public StringOption(String shortForm, String longForm) {
				super(shortForm, longForm, true);
			}

			@Override
			protected Object parseValue(String arg) {
				return arg;
			}
		}

		public static class IntegerOption extends Option {
			public IntegerOption(String shortForm, String longForm) {
				super(shortForm, longForm, true);
			}

			@Override
			protected Object parseValue(String arg) throws IllegalOptionValueException {
				try {
					return Integer.valueOf(arg.trim());
				} catch (NumberFormatException e) {
					throw new IllegalOptionValueException(this, arg);
				}
			}
		}
	}

	private final Map<String, Option> shortOptions = new HashMap<>();
	private final Map<String, Option> longOptions = new HashMap<>();
	private final Map<Option, List<Object>> values = new HashMap<>();
	private String[] remainingArgs = new String[0];

	private Option addOption(Option option) {
		if (option.shortForm() != null) {
			shortOptions.put(option.shortForm(), option);
		}
		longOptions.put(option.longForm(), option);
		return option;
	}

	public final Option addBooleanOption(char shortForm, String longForm) {
		return addOption(new Option.BooleanOption(String.valueOf(shortForm), longForm));
	}

	public final Option addBooleanOption(String longForm) {
		return addOption(new Option.BooleanOption(null, longForm));
	}

	public final Option addStringOption(char shortForm, String longForm) {
		return addOption(new Option.StringOption(String.valueOf(shortForm), longForm));
	}

	public final Option addStringOption(String longForm) {
		return addOption(new Option.StringOption(null, longForm));
	}

	public final Option addIntegerOption(char shortForm, String longForm) {
		return addOption(new Option.IntegerOption(String.valueOf(shortForm), longForm));
	}

	/**
	 * The value of the option's first occurrence in the last parse, or null when it was not given.
	 * Flags have the value Boolean.TRUE.
	 */
	public final Object getOptionValue(Option option) {
		List<Object> optionValues = values.get(option);
		return optionValues == null ? null : optionValues.get(0);
	}

	/**
	 * The values of all occurrences of the option in the last parse, in command line order.
	 */
	public final Vector<Object> getOptionValues(Option option) {
		List<Object> optionValues = values.get(option);
		return optionValues == null ? new Vector<>() : new Vector<>(optionValues);
	}

	/**
	 * The arguments of the last parse that are neither options nor option values.
	 */
	public final String[] getRemainingArgs() {
		return remainingArgs.clone();
	}

	/**
	 * Replaces the values of any earlier parse. On an exception the values read up to the faulty
	 * argument are kept.
	 */
	public final void parse(String[] argv) throws OptionException {
		values.clear();
		List<String> remaining = new ArrayList<>();
		remainingArgs = new String[0];
		int position = 0;
		while (position < argv.length) {
			String arg = argv[position++];
			if ("--".equals(arg)) {
				while (position < argv.length) {
					remaining.add(argv[position++]);
				}
			} else if (arg.startsWith("--")) {
				String name = arg.substring(2);
				String inlineValue = null;
				int equals = name.indexOf('=');
				if (equals >= 0) {
					inlineValue = name.substring(equals + 1);
					name = name.substring(0, equals);
				}
				Option option = longOptions.get(name);
				if (option == null) {
					throw new UnknownOptionException(arg);
				}
				if (option.wantsValue()) {
					if (inlineValue == null) {
						if (position >= argv.length) {
							throw new IllegalOptionValueException(option, null);
						}
						inlineValue = argv[position++];
					}
				} else if (inlineValue != null) {
					throw new IllegalOptionValueException(option, inlineValue);
				}
				addValue(option, option.parseValue(inlineValue));
			} else if (arg.length() > 1 && arg.startsWith("-")) {
				String flags = arg.substring(1);
				if (flags.length() == 1) {
					Option option = shortOptions.get(flags);
					if (option == null) {
						throw new UnknownOptionException(arg);
					}
					String value = null;
					if (option.wantsValue()) {
						if (position >= argv.length) {
							throw new IllegalOptionValueException(option, null);
						}
						value = argv[position++];
					}
					addValue(option, option.parseValue(value));
				} else {
					// Several flags in one argument, e.g. -hv; options that take a value can't be
					// grouped.
					for (int i = 0; i < flags.length(); i++) {
						Option option = shortOptions.get(flags.substring(i, i + 1));
						if (option == null) {
							throw new UnknownOptionException("-" + flags.charAt(i) + " (in " + arg + ")");
						}
						if (option.wantsValue()) {
							throw new IllegalOptionValueException(option, arg);
						}
						addValue(option, option.parseValue(null));
					}
				}
			} else {
				remaining.add(arg);
			}
		}
		remainingArgs = remaining.toArray(new String[0]);
	}

	private void addValue(Option option, Object value) {
		values.computeIfAbsent(option, o -> new ArrayList<>()).add(value);
	}
}
