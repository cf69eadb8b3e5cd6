package com.zalralix.api.dialogdata;

import com.zalralix.api.dialogdata.datavalue.MRealDataValue;

/**
 * A question the server asks the client in the middle of a call; the client answers with a
 * callback reply that names the server id.
 */
public abstract class MCallbackToClient implements MIDialogDataReturn {
	private String serverId;

	public void setServerId(final String serverId) {
		this.serverId = serverId;
	}

	public String getServerId() {
		return this.serverId;
	}

	/** Show a progress bar; min is true when it should start at its minimum, max the maximum. */
	public static final class MSetUpProgressBarReply extends MCallbackToClient {
		private final boolean min;
		private final String max;

		public MSetUpProgressBarReply(final Boolean min, final String max) {
			this.min = min.booleanValue();
			this.max = max;
		}

		public boolean getMin() {
			return this.min;
		}

		public String getMax() {
			return this.max;
		}
	}

	public static final class MUpdateProgressBarReply extends MCallbackToClient {
		private final MRealDataValue value;
		private final String text;

		public MUpdateProgressBarReply(final MRealDataValue value, final String text) {
			this.value = value;
			this.text = text;
		}

		public MRealDataValue getValue() {
			return this.value;
		}

		public String getText() {
			return this.text;
		}
	}

	public static final class MCloseProgressBarReply extends MCallbackToClient {
	}

	/** A warning the user confirms or rejects. */
	public static class MCheckWarningReply extends MCallbackToClient {

		public MCheckWarningReply(final String identifier) {
		}
	}

	/** A warning about one field. */
	public static final class MCheckWarningFIReply extends MCheckWarningReply {

		public MCheckWarningFIReply(final String identifier, final MDDFromServer.MFieldIdent fieldIdent) {
			super(identifier);
		}
	}

	/** Ask the user for a value. */
	public static final class MPromptValueReply extends MCallbackToClient {
		private final String title;
		private final String prompt;

		public MPromptValueReply(final String title, final String prompt) {
			this.title = title;
			this.prompt = prompt;
		}

		public String getTitle() {
			return this.title;
		}

		public String getPrompt() {
			return this.prompt;
		}
	}

	/** Ask the user for a file to read (the parser reads a pattern and a default flag; they are not kept). */
	public static final class MGetInputFileNameReply extends MCallbackToClient {
		private final String prompt;

		public MGetInputFileNameReply(final String prompt, final String pattern, final Boolean defaultSet) {
			this.prompt = prompt;
		}

		public String getPrompt() {
			return this.prompt;
		}
	}

	/** Ask the user for a file to write. */
	public static final class MGetOutputFileNameReply extends MCallbackToClient {
		private final String prompt;

		public MGetOutputFileNameReply(final String prompt, final String pattern) {
			this.prompt = prompt;
		}

		public String getPrompt() {
			return this.prompt;
		}
	}

	/** Ask for the contents of a file on the client. */
	public static final class MGetClientFileReply extends MCallbackToClient {
		private final String prompt;
		private final String pattern;

		public MGetClientFileReply(final String prompt, final String pattern) {
			this.prompt = prompt;
			this.pattern = pattern;
		}

		public String getPrompt() {
			return this.prompt;
		}

		public String getPattern() {
			return this.pattern;
		}
	}
}
