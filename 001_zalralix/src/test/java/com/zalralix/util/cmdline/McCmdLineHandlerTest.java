package com.zalralix.util.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import jargs.gnu.CmdLineParser;

class McCmdLineHandlerTest {

	/**
	 * Takes -p/--port, --name and --flag; errors are collected.
	 */
	private static final class McHandler extends McCmdLineHandler {
		final CmdLineParser parser = new CmdLineParser();
		final CmdLineParser.Option port = parser.addIntegerOption('p', "port");
		final CmdLineParser.Option name = parser.addStringOption("name");
		final CmdLineParser.Option flag = parser.addBooleanOption("flag");
		final List<String> errors = new ArrayList<>();

		McHandler() {
			addOptionDescription("", new McOptionDescription(formatOption('p', "port", false, "server_port"), "The port"));
			addOptionDescription("Flags", new McOptionDescription(formatOption("flag", true, null), ""));
		}

		@Override
		public void parse(final String[] args) {
			try {
				parser.parse(args);
			} catch (final CmdLineParser.OptionException e) {
				handleError(e.getMessage());
			}
		}

		@Override
		public MiOpt<String> getErrors() {
			return McOpt.opt(errors.isEmpty() ? null : String.join("\n", errors));
		}

		@Override
		public void clearErrors() {
			errors.clear();
		}

		@Override
		public Iterable<String> getAdditionalArguments() {
			return Arrays.asList(parser.getRemainingArgs());
		}
	}

	@Test
	void responsesGiveTheParsedValueOrTheDefault() {
		final McHandler handler = new McHandler();
		handler.parse(new String[] { "-p", "8080", "--flag", "rest" });
		final McIntegerOptionResponse port = new McIntegerOptionResponse(handler.parser, handler.port, 1);
		assertTrue(port.isDefined());
		assertEquals(Integer.valueOf(8080), port.getValue());
		assertTrue(new McBooleanOptionResponse(handler.parser, handler.flag, false).getValue());
		final McStringOptionResponse name = new McStringOptionResponse(handler.parser, handler.name, "none");
		assertFalse(name.isDefined());
		assertEquals("none", name.getValue());
		assertEquals(Arrays.asList("rest"), handler.getAdditionalArguments());

		handler.parse(new String[0]);
		final McBooleanOptionResponse flag = new McBooleanOptionResponse(handler.parser, handler.flag, true);
		assertFalse(flag.isDefined());
		assertTrue(flag.getValue());
	}

	@Test
	void errorsGoToTheHandlerAndAreThrownWithoutOne() {
		final McHandler handler = new McHandler();
		assertThrows(McError.class, () -> handler.parse(new String[] { "--unknown" }));
		handler.setExceptionHandler(e -> handler.errors.add(e.getMessage()));
		handler.parse(new String[] { "--port", "x" });
		assertTrue(handler.getErrors().isDefined());
		handler.clearErrors();
		assertTrue(handler.getErrors().isNone());
	}

	@Test
	void mandatoryOptionsAreUsableArgumentsAndUsageListsSections() {
		assertEquals("--url", McCmdLineHandler.formatOption("url", true, null));
		assertEquals("[-p, --port <server_port>]", McCmdLineHandler.formatOption('p', "port", false, "server_port"));

		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		new McHandler().printUsage(new PrintStream(out, true, StandardCharsets.UTF_8));
		final String[] lines = out.toString(StandardCharsets.UTF_8).split("\\R");
		assertTrue(lines[1].startsWith("  [-p, --port <server_port>] "));
		assertTrue(lines[1].endsWith("The port"));
		assertEquals(Arrays.asList("", "Flags:", "  --flag"), Arrays.asList(lines).subList(2, 5));
	}
}
