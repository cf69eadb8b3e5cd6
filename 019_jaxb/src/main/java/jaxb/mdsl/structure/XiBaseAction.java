package jaxb.mdsl.structure;

/**
 * When an action may run and how it ends its transaction; shared by the standard and the
 * application actions of a pane.
 */
public interface XiBaseAction {

    XeAvailability getAvailability();

    XeTransactionControl getTransactionControl();
}
