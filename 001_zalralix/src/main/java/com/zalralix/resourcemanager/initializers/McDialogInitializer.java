package com.zalralix.resourcemanager.initializers;

/**
 * Builds a dialog; the dialog creates its widgets when it opens.
 */
public abstract class McDialogInitializer<D> extends McGuiInitializer<D> {
}
