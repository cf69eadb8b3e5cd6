package jargs.gnu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class CmdLineParserTest {

	private final CmdLineParser parser = new CmdLineParser();
	private final CmdLineParser.Option help = parser.addBooleanOption('h', "help");
	private final CmdLineParser.Option verbose = parser.addBooleanOption('v', "verbose");
	private final CmdLineParser.Option port = parser.addIntegerOption('p', "port");
	private final CmdLineParser.Option url = parser.addStringOption("url");

	@Test
	void readsShortLongInlineAndGroupedFormsAndKeepsTheRest() throws Exception {
		parser.parse(new String[] { "-hv", "first", "-p", "8080", "--url=a://x", "--url", "b://y", "--", "--port" });
		assertEquals(Boolean.TRUE, parser.getOptionValue(help));
		assertEquals(Boolean.TRUE, parser.getOptionValue(verbose));
		assertEquals(8080, parser.getOptionValue(port));
		assertEquals(List.of("a://x", "b://y"), parser.getOptionValues(url));
		assertArrayEquals(new String[] { "first", "--port" }, parser.getRemainingArgs());

		parser.parse(new String[] { "--port=1" });
		assertNull(parser.getOptionValue(help));
		assertEquals(0, parser.getOptionValues(url).size());
	}

	@Test
	void rejectsUnknownOptionsBadIntegersAndMissingValues() {
		assertThrows(CmdLineParser.UnknownOptionException.class, () -> parser.parse(new String[] { "--nope" }));
		assertThrows(CmdLineParser.UnknownOptionException.class, () -> parser.parse(new String[] { "-hx" }));
		assertThrows(CmdLineParser.IllegalOptionValueException.class, () -> parser.parse(new String[] { "--port", "eighty" }));
		assertThrows(CmdLineParser.IllegalOptionValueException.class, () -> parser.parse(new String[] { "--url" }));
		assertThrows(CmdLineParser.IllegalOptionValueException.class, () -> parser.parse(new String[] { "-hp" }));
	}
}
