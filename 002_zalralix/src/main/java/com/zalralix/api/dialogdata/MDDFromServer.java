package com.zalralix.api.dialogdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A reply of the server to a dialog call, as the dialog data parser builds it: the reply for the
 * kind of dialog and operation, with the records it carries, the notifications, and the lock the
 * server holds.
 */
public abstract class MDDFromServer implements MIDialogDataReturn {
	private MDDInternalToServer.MLock lock = MDDInternalToServer.MLock.EMPTY;

	public void setLock(final MDDInternalToServer.MLock lock) {
		this.lock = lock;
	}

	public MDDInternalToServer.MLock getLock() {
		return this.lock;
	}

	/** A reply with the notifications the server sent along. */
	public abstract static class MReply extends MDDFromServer {
		private NotificationMessages messages = new NotificationMessages(Collections.emptyList());

		public void setMessages(final NotificationMessages messages) {
			this.messages = messages;
		}

		public NotificationMessages getMessages() {
			return this.messages;
		}
	}

	/** A reply to a dialog that shows records, with what the server enables and what the data depends on. */
	public abstract static class MDataReply extends MReply {
		private MDDServer.MEnableList enableList;
		private MDDServer.MEnableList serverEnableList;
		private MDependencyInformation dependencyInformation = new MCEmptyDependencyInformation();

		public void setEnableList(final MDDServer.MEnableList enableList) {
			this.enableList = enableList;
		}

		/** The enable list of the upper pane. */
		public MDDServer.MEnableList getEnableList() {
			return this.enableList;
		}

		public void setServerEnableList(final MDDServer.MEnableList serverEnableList) {
			this.serverEnableList = serverEnableList;
		}

		/** The enable list of the lower pane. */
		public MDDServer.MEnableList getServerEnableList() {
			return this.serverEnableList;
		}

		public void setDependencyInformation(final MDependencyInformation dependencyInformation) {
			this.dependencyInformation = dependencyInformation;
		}

		public MDependencyInformation getDependencyInformation() {
			return this.dependencyInformation;
		}
	}

	/** A reply to a card dialog. */
	public abstract static class MCardReply extends MDataReply {

		public static final class MInitializeReply extends MCardReply {
			private final MDDServer.MRecord record;

			public MInitializeReply(final MDDServer.MRecord record) {
				this.record = record;
			}

			public MDDServer.MRecord getRecord() {
				return this.record;
			}
		}

		public static final class MInitializeNewReply extends MCardReply {
			private final MDDServer.MRecord record;

			public MInitializeNewReply(final MDDServer.MRecord record) {
				this.record = record;
			}

			public MDDServer.MRecord getRecord() {
				return this.record;
			}
		}

		public static final class MCloseReply extends MCardReply {
		}

		/** A reply that moves the card to another record. */
		public abstract static class MChangeReply extends MCardReply {
			private final MDDServer.MRecord record;

			protected MChangeReply(final MDDServer.MRecord record) {
				this.record = record;
			}

			public MDDServer.MRecord getRecord() {
				return this.record;
			}
		}

		public static final class MGetOpenReply extends MChangeReply {

			public MGetOpenReply(final MDDServer.MRecord record) {
				super(record);
			}
		}

		public static final class MGetNavigateReply extends MChangeReply {

			public MGetNavigateReply(final MDDServer.MRecord record) {
				super(record);
			}
		}

		public static final class MGetFirstReply extends MChangeReply {

			public MGetFirstReply(final MDDServer.MRecord record) {
				super(record);
			}
		}

		public static final class MGetPreviousReply extends MChangeReply {

			public MGetPreviousReply(final MDDServer.MRecord record) {
				super(record);
			}
		}

		public static final class MGetNextReply extends MChangeReply {

			public MGetNextReply(final MDDServer.MRecord record) {
				super(record);
			}
		}

		public static final class MGetLastReply extends MChangeReply {

			public MGetLastReply(final MDDServer.MRecord record) {
				super(record);
			}
		}

		public static final class MDeleteReply extends MChangeReply {

			public MDeleteReply(final MDDServer.MRecord record) {
				super(record);
			}
		}

		public static final class MPutReply extends MChangeReply {

			public MPutReply(final MDDServer.MRecord record) {
				super(record);
			}
		}

		/** A reply that keeps the card on its record (the parser reads the record it sends again if it changed; it is not kept). */
		public abstract static class MNavigationReply extends MCardReply {
		}

		public static final class MUpdateReply extends MNavigationReply {

			public MUpdateReply(final MOptRecord optRecord) {
			}
		}

		public static final class MActionReply extends MNavigationReply {

			public MActionReply(final MOptRecord optRecord) {
			}
		}

		public static final class MPrintThisReply extends MNavigationReply {

			public MPrintThisReply(final MOptRecord optRecord) {
			}
		}
	}

	/** A reply to a card-table dialog: an upper card and lower table rows. */
	public static class MCardTableReply extends MDataReply {

		public static final class MInitializeUpperReply extends MCardTableReply {
			private final MDDServer.MRecord record;

			public MInitializeUpperReply(final MDDServer.MRecord record) {
				this.record = record;
			}

			public MDDServer.MRecord getRecord() {
				return this.record;
			}
		}

		public static final class MInitializeUpperNewReply extends MCardTableReply {
			private final MDDServer.MRecord record;

			public MInitializeUpperNewReply(final MDDServer.MRecord record) {
				this.record = record;
			}

			public MDDServer.MRecord getRecord() {
				return this.record;
			}
		}

		public static final class MInitializeLowerInsertReply extends MCardTableReply {
			private final MDDServer.MRecord record;

			public MInitializeLowerInsertReply(final MDDServer.MRecord record) {
				this.record = record;
			}

			public MDDServer.MRecord getRecord() {
				return this.record;
			}
		}

		public static final class MInitializeLowerInsertAfterReply extends MCardTableReply {
			private final MDDServer.MRecord record;

			public MInitializeLowerInsertAfterReply(final MDDServer.MRecord record) {
				this.record = record;
			}

			public MDDServer.MRecord getRecord() {
				return this.record;
			}
		}

		public static final class MInitializeLowerAddReply extends MCardTableReply {
			private final MDDServer.MRecord record;

			public MInitializeLowerAddReply(final MDDServer.MRecord record) {
				this.record = record;
			}

			public MDDServer.MRecord getRecord() {
				return this.record;
			}
		}

		public static final class MCloseReply extends MCardTableReply {
		}

		/** A reply that moves the upper pane to another record, with the rows of the lower pane. */
		public abstract static class MChangeUpperReply extends MCardTableReply {
			private final MDDServer.MRecord record;
			private final MRecordList records;

			protected MChangeUpperReply(final MDDServer.MRecord record, final MRecordList records) {
				this.record = record;
				this.records = records;
			}

			public MDDServer.MRecord getRecord() {
				return this.record;
			}

			public MRecordList getRecords() {
				return this.records;
			}
		}

		public static final class MGetUpperOpenReply extends MChangeUpperReply {

			public MGetUpperOpenReply(final MDDServer.MRecord record, final MRecordList records) {
				super(record, records);
			}
		}

		public static final class MGetUpperNavigateReply extends MChangeUpperReply {

			public MGetUpperNavigateReply(final MDDServer.MRecord record, final MRecordList records) {
				super(record, records);
			}
		}

		public static final class MGetFirstUpperReply extends MChangeUpperReply {

			public MGetFirstUpperReply(final MDDServer.MRecord record, final MRecordList records) {
				super(record, records);
			}
		}

		public static final class MGetPreviousUpperReply extends MChangeUpperReply {

			public MGetPreviousUpperReply(final MDDServer.MRecord record, final MRecordList records) {
				super(record, records);
			}
		}

		public static final class MGetNextUpperReply extends MChangeUpperReply {

			public MGetNextUpperReply(final MDDServer.MRecord record, final MRecordList records) {
				super(record, records);
			}
		}

		public static final class MGetLastUpperReply extends MChangeUpperReply {

			public MGetLastUpperReply(final MDDServer.MRecord record, final MRecordList records) {
				super(record, records);
			}
		}

		public static final class MDeleteUpperReply extends MChangeUpperReply {

			public MDeleteUpperReply(final MDDServer.MRecord record, final MRecordList records) {
				super(record, records);
			}
		}

		public static final class MPutUpperReply extends MChangeUpperReply {

			public MPutUpperReply(final MDDServer.MRecord record, final MRecordList records) {
				super(record, records);
			}
		}

		/** A reply that keeps the upper record (the parser reads the record it sends again if it changed; it is not kept). */
		public abstract static class MNavigationUpperReply extends MCardTableReply {
		}

		public static final class MUpdateUpperReply extends MNavigationUpperReply {

			public MUpdateUpperReply(final MOptRecord optRecord, final MOptAllRecords lowerRecords) {
			}
		}

		public static final class MDeleteLowerReply extends MNavigationUpperReply {

			public MDeleteLowerReply(final MOptRecord optRecord, final MOptAllRecords lowerRecords) {
			}
		}

		public static final class MActionReply extends MNavigationUpperReply {

			public MActionReply(final MOptRecord optRecord, final MOptRecords lowerRecords) {
			}
		}

		public static final class MPrintThisReply extends MNavigationUpperReply {

			public MPrintThisReply(final MOptRecord optRecord, final MOptAllRecords lowerRecords) {
			}
		}

		/** A reply that changed lower rows (the parser reads the upper record and the rows it sends; they are not kept). */
		public abstract static class MChangeLowerReply extends MCardTableReply {
		}

		public static final class MPutLowerReply extends MChangeLowerReply {

			public MPutLowerReply(final MOptRecord optRecord, final MUpdatedRecords updatedRecords) {
			}
		}

		public static final class MPutLowerAllReply extends MChangeLowerReply {

			public MPutLowerAllReply(final MOptRecord optRecord, final MUpdatedRecords updatedRecords) {
			}
		}

		public static final class MUpdateLowerReply extends MChangeLowerReply {

			public MUpdateLowerReply(final MOptRecord optRecord, final MUpdatedRecords updatedRecords) {
			}
		}

		public static final class MMoveLowerBeforeReply extends MChangeLowerReply {

			public MMoveLowerBeforeReply(final MOptRecord optRecord, final MUpdatedRecords updatedRecords) {
			}
		}

		public static final class MMoveLowerAfterReply extends MChangeLowerReply {

			public MMoveLowerAfterReply(final MOptRecord optRecord, final MUpdatedRecords updatedRecords) {
			}
		}

		public static final class MUpdateAllReply extends MChangeLowerReply {

			public MUpdateAllReply(final MOptRecord optRecord, final MUpdatedRecords updatedRecords) {
			}
		}
	}

	/** A reply to a card-tree-table dialog: a card-table reply, or a move into a row's children. */
	public static final class MCardTreeTableReply {
		private MCardTreeTableReply() {
		}

		public static final class MMoveLowerFirstChildReply extends MCardTableReply.MChangeLowerReply {

			public MMoveLowerFirstChildReply(final MOptRecord optRecord, final MUpdatedRecords updatedRecords) {
			}
		}
	}

	/** A reply to a parameter dialog. */
	public abstract static class MParameterReply extends MReply {
		/** The objects the reply depends on: a parameter dialog refreshes by none. */
		public void setDependencyInformation(final MDependencyInformation dependencyInformation) {
		}

		public static final class MInitializeReply extends MParameterReply {
			private final MDDServer.MRecord record;

			public MInitializeReply(final MDDServer.MRecord record) {
				this.record = record;
			}

			public MDDServer.MRecord getRecord() {
				return this.record;
			}
		}

		public static final class MSubmitReply extends MParameterReply {

			public MSubmitReply(final MOptRecord optRecord) {
			}
		}
	}

	/** A reply to a stand-alone dialog. */
	public abstract static class MStandAloneReply extends MParameterReply {

		public static final class MCloseReply extends MStandAloneReply {
		}
	}

	/** A reply to a dialog whose kind the client does not know yet. */
	public abstract static class MUndefinedReply extends MReply {
		/** The objects the reply depends on: a dialog of no known kind refreshes by none. */
		public void setDependencyInformation(final MDependencyInformation dependencyInformation) {
		}

		public static final class MGetSpecFileReply extends MUndefinedReply {

			public MGetSpecFileReply(final String specification) {
			}
		}
	}

	/** The script the call ran was canceled. */
	public static final class MCanceledReply extends MReply {
		private final MScriptCanceledException exception;

		public MCanceledReply(final MScriptCanceledException exception) {
			this.exception = exception;
		}

		public MScriptCanceledException getException() {
			return this.exception;
		}
	}

	/** The call failed; the exception says why. */
	public static final class MErrorReply extends MReply {
		private final MReplyException exception;

		public MErrorReply(final MReplyException exception) {
			this.exception = exception;
		}

		public MReplyException getException() {
			return this.exception;
		}
	}

	/** The database objects a reply read and changed, for refreshing the other dialogs. */
	public abstract static class MDependencyInformation {
		public abstract List<String> getObjectsRead();
	}

	public static final class MCEmptyDependencyInformation extends MDependencyInformation {
		@Override
		public List<String> getObjectsRead() {
			return Collections.emptyList();
		}
	}

	/**
	 * Objects read and changed; the database and the dialog itself count as read and changed
	 * objects of their own once added.
	 */
	public static final class MCNonEmptyDependencyInformation extends MDependencyInformation {
		public static final String DATABASE_VERSION = "$database";
		public static final String DIALOG_VERSION = "$dialog";

		private final List<String> objectsRead = new ArrayList<>();

		public void addObjectsRead(final List<String> objects) {
			this.objectsRead.addAll(objects);
		}

		/** The objects changed: no dialog is refreshed by them. */
		public void addObjectsChanged(final List<String> objects) {
		}

		/** Marks the data as depending on the database version. */
		public void addDatabaseVersion() {
			this.objectsRead.add(DATABASE_VERSION);
		}

		/** Marks the data as depending on the dialog's own version. */
		public void addDialogVersion() {
			this.objectsRead.add(DIALOG_VERSION);
		}

		@Override
		public List<String> getObjectsRead() {
			return Collections.unmodifiableList(this.objectsRead);
		}
	}

	/** Records in the order the server sent them. */
	public static final class MRecordList {
		private final List<MDDServer.MRecord> records;

		private MRecordList(final List<MDDServer.MRecord> records) {
			this.records = records;
		}

		public static MRecordList create(final List<?> records) {
			final List<MDDServer.MRecord> l = new ArrayList<>();
			for (final Object r : records) {
				l.add((MDDServer.MRecord) r);
			}
			return new MRecordList(Collections.unmodifiableList(l));
		}

		public int size() {
			return this.records.size();
		}

		public MDDServer.MRecord get(final int index) {
			return this.records.get(index);
		}

		public List<MDDServer.MRecord> getRecords() {
			return this.records;
		}
	}

	public abstract static class MOptRecord {
		public static final MNoRecord NONE = new MNoRecord();

		public abstract boolean isPresent();
	}

	public static final class MNoRecord extends MOptRecord {
		private MNoRecord() {
		}

		@Override
		public boolean isPresent() {
			return false;
		}
	}

	public static final class MSingleRecord extends MOptRecord {
		private final MDDServer.MRecord record;

		public MSingleRecord(final MDDServer.MRecord record) {
			this.record = record;
		}

		public MDDServer.MRecord getRecord() {
			return this.record;
		}

		@Override
		public boolean isPresent() {
			return true;
		}
	}

	/** Which lower rows a reply sends again, or NONE. */
	public abstract static class MOptRecords {
		public static final MNoRecords NONE = new MNoRecords();
	}

	public static final class MNoRecords extends MOptRecords {
		private MNoRecords() {
		}
	}

	/** Lower rows sent again after a change. */
	public abstract static class MUpdatedRecords extends MOptRecords {
	}

	/** Only the current row. */
	public static final class MCurrentRecord extends MUpdatedRecords {
		private final MOptRecord record;

		public MCurrentRecord(final MOptRecord record) {
			this.record = record;
		}

		public MOptRecord getRecord() {
			return this.record;
		}
	}

	public static final class MAllRecords extends MUpdatedRecords {
		private final MRecordList records;

		public MAllRecords(final MRecordList records) {
			this.records = records;
		}

		public MRecordList getRecords() {
			return this.records;
		}
	}

	/** The current row and its ancestors in a tree table (the parser reads them; they are not kept). */
	public static final class MCurrentAndAncestorRecords extends MUpdatedRecords {

		public MCurrentAndAncestorRecords(final MRecordList ancestors) {
		}
	}

	/** All lower rows, or NONE. */
	public abstract static class MOptAllRecords {
		public static final MNoAllRecords NONE = new MNoAllRecords();
	}

	public static final class MNoAllRecords extends MOptAllRecords {
		private MNoAllRecords() {
		}
	}

	public static final class MYesAllRecords extends MOptAllRecords {
		private final MAllRecords allRecords;

		public MYesAllRecords(final MAllRecords allRecords) {
			this.allRecords = allRecords;
		}

		public MAllRecords getAllRecords() {
			return this.allRecords;
		}
	}

	/** A field of the upper or the lower pane, by its index in the pane spec. */
	public abstract static class MFieldIdent {
		private final int fieldIndex;

		MFieldIdent(final Integer fieldIndex) {
			this.fieldIndex = fieldIndex.intValue();
		}

		public int getFieldIndex() {
			return this.fieldIndex;
		}
	}

	public static final class MUpperFieldIdent extends MFieldIdent {
		public MUpperFieldIdent(final Integer fieldIndex) {
			super(fieldIndex);
		}
	}

	public static final class MLowerFieldIdent extends MFieldIdent {
		public MLowerFieldIdent(final Integer fieldIndex) {
			super(fieldIndex);
		}
	}

	/** The notifications of a reply, in the order sent. */
	public static final class NotificationMessages {
		private final List<MMessage> messages = new ArrayList<>();

		public NotificationMessages(final List<?> messages) {
			for (final Object m : messages) {
				this.messages.add((MMessage) m);
			}
		}

		public int size() {
			return this.messages.size();
		}

		public MMessage get(final int index) {
			return this.messages.get(index);
		}
	}

	/** A notification of a reply. */
	public abstract static class MMessage {
	}

	/** The data of the dialog changed on the server. */
	public static final class MDataChangedMessage extends MMessage {
	}

	/** The server ignored the rows of the lower pane. */
	public static final class MLowerPaneDataNotUsedMessage extends MMessage {
	}

	/** A message for the user, by message id. */
	public static final class MCheckNotifyMessage extends MMessage {
		private final String id;

		public MCheckNotifyMessage(final String id) {
			this.id = id;
		}

		public String getId() {
			return this.id;
		}
	}

	/** A message for the user about a field. */
	public static final class MCheckNotifyFIMessage extends MMessage {
		private final String id;
		private final MFieldIdent fieldIdent;

		public MCheckNotifyFIMessage(final String id, final MFieldIdent fieldIdent) {
			this.id = id;
			this.fieldIdent = fieldIdent;
		}

		public MFieldIdent getFieldIdent() {
			return this.fieldIdent;
		}

		public String getId() {
			return this.id;
		}
	}

	/** Not all rows could be sent. */
	public static final class MTableOverflowMessage extends MMessage {
	}

	/** Another user holds the record. */
	public static final class MHighlevelLockMessage extends MMessage {
		private final String id;

		public MHighlevelLockMessage(final String id) {
			this.id = id;
		}

		public String getId() {
			return this.id;
		}
	}

	/** A print was generated. */
	public static final class MPrintGeneratedMessage extends MMessage {
		private final String id;
		private final String text;

		public MPrintGeneratedMessage(final String id, final String text) {
			this.id = id;
			this.text = text;
		}

		public String getId() {
			return this.id;
		}

		public String getText() {
			return this.text;
		}
	}

	/** A file was generated on the server. */
	public static final class MFileGeneratedMessage extends MMessage {
		private final String id;
		private final String path;
		private final Integer type;

		public MFileGeneratedMessage(final String id, final String path, final Integer type) {
			this.id = id;
			this.path = path;
			this.type = type;
		}

		public String getId() {
			return this.id;
		}

		public String getPath() {
			return this.path;
		}

		public Integer getType() {
			return this.type;
		}
	}

	/** A document was generated; type is its MIME type. */
	public static final class MDocumentGeneratedMessage extends MMessage {
		private final String id;
		private final String path;
		private final String type;

		public MDocumentGeneratedMessage(final String id, final String path, final String type) {
			this.id = id;
			this.path = path;
			this.type = type;
		}

		public String getId() {
			return this.id;
		}

		public String getPath() {
			return this.path;
		}

		public String getType() {
			return this.type;
		}
	}

	/** Why a call failed. */
	public abstract static class MReplyException extends Exception {
		private static final long serialVersionUID = 1L;

		MReplyException(final String message) {
			super(message);
		}
	}

	/** A check failed; the dialog must close. */
	public static final class MCheckFatalErrorException extends MReplyException {
		private static final long serialVersionUID = 1L;
		private final String id;

		public MCheckFatalErrorException(final String id) {
			super(id);
			this.id = id;
		}

		public String getId() {
			return this.id;
		}
	}

	/** A check failed. */
	public static final class MCheckErrorException extends MReplyException {
		private static final long serialVersionUID = 1L;
		private final String id;

		public MCheckErrorException(final String id) {
			super(id);
			this.id = id;
		}

		public String getId() {
			return this.id;
		}
	}

	/** A check of a field failed. */
	public static final class MCheckErrorFIException extends MReplyException {
		private static final long serialVersionUID = 1L;
		private final String id;
		private final MFieldIdent fieldIdent;

		public MCheckErrorFIException(final String id, final MFieldIdent fieldIdent) {
			super(id);
			this.id = id;
			this.fieldIdent = fieldIdent;
		}

		public String getId() {
			return this.id;
		}

		public MFieldIdent getFieldIdent() {
			return this.fieldIdent;
		}
	}

	/** The application reported an error. */
	public static final class MApplicationErrorException extends MReplyException {
		private static final long serialVersionUID = 1L;
		private final String text;

		public MApplicationErrorException(final String text) {
			super(text);
			this.text = text;
		}

		public String getText() {
			return this.text;
		}
	}

	/** The server tools reported an error. */
	public static final class MToolsErrorException extends MReplyException {
		private static final long serialVersionUID = 1L;
		private final String text;

		public MToolsErrorException(final String text) {
			super(text);
			this.text = text;
		}

		public String getText() {
			return this.text;
		}
	}

	/** There is no record to move to. */
	public static final class MNavigationFailedErrorException extends MReplyException {
		private static final long serialVersionUID = 1L;

		public MNavigationFailedErrorException() {
			super("Navigation failed");
		}
	}

	/** The record is gone. */
	public static final class MRecordNotFoundErrorException extends MReplyException {
		private static final long serialVersionUID = 1L;

		public MRecordNotFoundErrorException() {
			super("Record not found");
		}
	}

	/** A record with that key exists. */
	public static final class MKeyExistsErrorException extends MReplyException {
		private static final long serialVersionUID = 1L;

		public MKeyExistsErrorException() {
			super("Key exists");
		}
	}

	/** The server lost the lock of the record. */
	public static final class MUnexpectedLockLostErrorException extends MReplyException {
		private static final long serialVersionUID = 1L;

		public MUnexpectedLockLostErrorException() {
			super("Lock lost");
		}
	}

	/** The script was canceled. */
	public static final class MScriptCanceledException extends MReplyException {
		private static final long serialVersionUID = 1L;

		public MScriptCanceledException(final NotificationMessages messages) {
			super("Script canceled");
		}
	}
}
