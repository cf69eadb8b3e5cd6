/*
 * Parses one dialog specification, then parses dialog-data replies from the server against it. The
 * tests check the reply class chosen, the lock, the upper and lower records, messages, enable
 * lists, enumeration updates and dependency information. They also check error and callback
 * replies, and the rejection of a wrong protocol version or a record with too few fields. Each
 * call to parse builds a fresh dialog, while the enumeration list belongs to the test instance.
 */
package com.zalralix.api.dialogdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.zalralix.api.appcall.MAppCall;
import com.zalralix.api.tagparser.dialogspec.MDSDialog;
import com.zalralix.api.tagparser.dialogspec.MDSParser;
import com.zalralix.api.tagparser.dialogspec.MEnumTypeList;
import com.zalralix.client.MEnvironment;
import com.zalralix.client.local.MTextFactory;
import com.zalralix.util.MParserException;
import com.zalralix.util.MStringList;

class MDialogDataParserTest {
	/**
	 * The card pane has two fields, custno and name; the table pane has item and color. The color
	 * field uses the enumeration registered in the constructor.
	 */
	private static final String SPEC = "<Dialog Orders \"Orders\" type=cardtable>\n<CardPane customer>\n<Field custno type=integer>\n<Field name type=string>\n</CardPane>\n"
			+ "<TablePane orderline>\n<Field item type=string>\n<Field color type=color>\n</TablePane>\n</Dialog>\n";

	private final MEnumTypeList enums = MEnumTypeList.createEmptyEnumTypeList();
	private final MAppCall appCall = new MAppCall(new MEnvironment(new Properties(), "localhost", "/z", null), MTextFactory.getUnlocalizingMText(), null);

	MDialogDataParserTest() {
		// Registers the color enumeration at version 1 with no literals, so the SPEC's color field
		// has a type. A reply's EnumerationType line then updates it.
		this.enums.addEnum("color", 1, new MStringList());
	}

	private MIDialogDataReturn parse(final String reply) throws Exception {
		final MDSDialog dialog = MDSParser.parse(new StringReader(SPEC), this.enums);
		return MDialogDataParser.parse(new StringReader(reply), dialog, this.enums, this.appCall);
	}

	@Test
	void cardTableReplyCarriesRecordsLockMessagesAndEnumUpdates() throws Exception {
		// This reply updates color to version 7 with the literals red and green, takes lock L42
		// and opens the upper record with custno 17 and a name containing an escaped tab. It then
		// sends two lower rows whose color values are 1 and 0.
		final MIDialogDataReturn r = parse("DDFromServerVersion\t2\nEnumerationType\tcolor\t7\tred\tgreen\nLock\tL42\nOK\nCheckNotify\tsaved\nDataChanged\n"
				+ "CardTable\n2EnableList\t1\t0\t1\t0\t1\t0\t1\t0\n2EnableList\t0\t0\t0\t0\t0\t0\t0\t0\t1\n"
				+ "GetUpperOpen\nUpper\t17\tSmith\\tCo\nLower\tscrew\t1\nLower\tnail\t0\nDependencies\nDependenciesRead\tcustomer\nDependenciesChanged\n");
		final MDDFromServer.MCardTableReply.MGetUpperOpenReply reply = assertInstanceOf(MDDFromServer.MCardTableReply.MGetUpperOpenReply.class, r);
		assertEquals("L42", reply.getLock().getLockString());
		assertEquals("17", reply.getRecord().getValue(0).getAppCallString());
		// The escaped tab comes back unchanged in the app-call string, backslash included.
		assertEquals("Smith\\tCo", reply.getRecord().getValue(1).getAppCallString());
		assertEquals(2, reply.getRecords().size());
		// The first lower row's color value 1 shows as green, the second literal, so the row uses
		// the literals sent earlier in the same reply.
		assertEquals("green", reply.getRecords().get(0).getValue(1).getGUIString(null));
		assertEquals(2, reply.getMessages().size());
		// isEnabled follows the first 2EnableList line, whose first two entries are 1 and 0.
		assertTrue(reply.getEnableList().isEnabled(0));
		assertFalse(reply.getEnableList().isEnabled(1));
		assertTrue(reply.getServerEnableList().getColor(0));
		// The version 7 from the reply is stored in the shared enumeration list, not only in the
		// reply.
		assertEquals(Long.valueOf(7), this.enums.getEnumType("color").getVersion());
		assertTrue(reply.getDependencyInformation().getObjectsRead().contains("customer"));
	}

	@Test
	void errorsAndCallbacks() throws Exception {
		final MDDFromServer.MErrorReply err = assertInstanceOf(MDDFromServer.MErrorReply.class,
				parse("DDFromServerVersion\t2\nError\nCheckError\tamount\nUpper\t1\n"));
		// The check error names its field by the Upper line that follows it, here index 1.
		assertEquals(1, assertInstanceOf(MDDFromServer.MCheckErrorFIException.class, err.getException()).getFieldIdent().getFieldIndex());
		final MCallbackToClient.MGetClientFileReply cb = assertInstanceOf(MCallbackToClient.MGetClientFileReply.class,
				parse("DDFromServerVersion\t2\nCallback\nGetClientFile\t*.csv\nServerId\ts1\n"));
		assertEquals("*.csv", cb.getPattern());
		assertEquals("s1", cb.getServerId());
	}

	@Test
	void rejectsWrongVersionAndWrongFieldCount() {
		// Only version 2 is accepted; version 3 fails before the rest of the reply is read.
		assertThrows(MParserException.class, () -> parse("DDFromServerVersion\t3\nOK\nCard\n"));
		// The Upper line carries one value, but the card pane defines two fields, so parsing fails
		// with a "Too few fields" message.
		final MParserException e = assertThrows(MParserException.class, () -> parse(
				"DDFromServerVersion\t2\nOK\nCardTable\n2EnableList\t1\t1\t1\t1\t1\t1\t1\t1\n2EnableList\t1\t1\t1\t1\t1\t1\t1\t1\nInitializeUpper\nUpper\t17\nDependencies\n"));
		assertTrue(e.getMessage().contains("Too few fields"), e.getMessage());
	}
}
