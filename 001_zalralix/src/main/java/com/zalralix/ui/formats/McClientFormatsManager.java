/*
 * Keeps one optional MiClientFormats for the whole process. Setting new formats replaces the old
 * ones without disposing them; dispose() disposes the current formats and empties the slot, so
 * later gets return none until formats are set again. All access locks the single instance.
 */
package com.zalralix.ui.formats;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Holds the client's formats while the client runs.
 */
public final class McClientFormatsManager {

	private static final McClientFormatsManager INSTANCE = new McClientFormatsManager();

	private MiOpt<MiClientFormats> clientFormats = McOpt.none();

	private McClientFormatsManager() {
	}

	public static McClientFormatsManager getInstance() {
		return INSTANCE;
	}

	public synchronized void setClientFormats(final MiClientFormats clientFormats) {
		this.clientFormats = McOpt.opt(clientFormats);
	}

	public synchronized MiOpt<MiClientFormats> getClientFormats() {
		return this.clientFormats;
	}

	/**
	 * Disposes the formats and forgets them.
	 */
	public synchronized void dispose() {
		if (this.clientFormats.isDefined()) {
			this.clientFormats.get().dispose();
			this.clientFormats = McOpt.none();
		}
	}
}
