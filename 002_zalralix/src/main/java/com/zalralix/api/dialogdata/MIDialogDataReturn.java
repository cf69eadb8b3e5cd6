package com.zalralix.api.dialogdata;

/** What the dialog data parser returns: a reply to a dialog call, or a callback to the client. */
public interface MIDialogDataReturn {
}
