/*
 * Decorator over another MiMainFactory that forwards each of the interface's getters unchanged to
 * the wrapped factory and returns its result. Nothing is cached or created here, so every call
 * reaches the inner factory and sees whatever it returns at that moment, including null. The class
 * is not final and each getter can be overridden, so a subclass can replace selected factories
 * while all others still come from the inner one.
 */
package com.zalralix.client.main;

import com.zalralix.client.client.gui.MiClientGuiFactory;
import com.zalralix.client.client.model.MiClientModelFactory;
import com.zalralix.client.client.proxy.MiClientProxyFactory;
import com.zalralix.client.client.state.MiClientStateFactory;
import com.zalralix.client.field.gui.MiFieldGuiFactory;
import com.zalralix.client.field.model.MiFieldModelFactory;
import com.zalralix.client.field.proxy.MiFieldProxyFactory;
import com.zalralix.client.field.state.MiFieldStateFactory;
import com.zalralix.client.pane.common.MiPane4WorkspaceFactory;
import com.zalralix.client.pane.gui.MiPaneGuiFactory;
import com.zalralix.client.pane.model.MiPaneModelFactory;
import com.zalralix.client.pane.proxy.MiPaneProxyFactory;
import com.zalralix.client.pane.state.MiPaneStateFactory;
import com.zalralix.client.window.gui.MiWindowGuiFactory;
import com.zalralix.client.window.model.MiWindowModelFactory;
import com.zalralix.client.window.proxy.MiWindowProxyFactory;
import com.zalralix.client.window.state.MiWindowStateFactory;
import com.zalralix.client.workspace.gui.MiWorkspaceGuiFactory;
import com.zalralix.client.workspace.model.MiWorkspaceModelFactory;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxyFactory;
import com.zalralix.client.workspace.state.MiWorkspaceStateFactory;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.ui.formats.MiClientFormats;

public class McMainFactoryAdapter implements MiMainFactory {

    /**
     * This is the only state. It is fixed at construction, so the delegation target never changes
     * for this adapter.
     */
    private final MiMainFactory innerFactory;

    /**
     * The reference is stored without a null check. With null, construction succeeds, but any
     * later getter call throws NullPointerException.
     */
    public McMainFactoryAdapter(MiMainFactory innerFactory) {
        this.innerFactory = innerFactory;
    }

    /**
     * These overrides can come in any order. Each one only forwards, so changing one getter
     * affects no other.
     */
    @Override
    public MiClientGuiFactory getClientGuiFactory() {
        return innerFactory.getClientGuiFactory();
    }

    @Override
    public MiClientModelFactory getClientModelFactory() {
        return innerFactory.getClientModelFactory();
    }

    @Override
    public MiClientProxyFactory getClientProxyFactory() {
        return innerFactory.getClientProxyFactory();
    }

    @Override
    public MiClientStateFactory getClientStateFactory() {
        return innerFactory.getClientStateFactory();
    }

    /**
     * The theme is forwarded the same way as the factories, so a subclass must override this
     * getter to give it a different source.
     */
    @Override
    public MiClientTheme getClientTheme() {
        return innerFactory.getClientTheme();
    }

    @Override
    public MiFieldGuiFactory getFieldGuiFactory() {
        return innerFactory.getFieldGuiFactory();
    }

    @Override
    public MiFieldModelFactory getFieldModelFactory() {
        return innerFactory.getFieldModelFactory();
    }

    @Override
    public MiFieldStateFactory getFieldStateFactory() {
        return innerFactory.getFieldStateFactory();
    }

    @Override
    public MiFieldProxyFactory getFieldProxyFactory() {
        return innerFactory.getFieldProxyFactory();
    }

    @Override
    public MiPane4WorkspaceFactory getPane4WorkspaceFactory() {
        return innerFactory.getPane4WorkspaceFactory();
    }

    @Override
    public MiPaneGuiFactory getPaneGuiFactory() {
        return innerFactory.getPaneGuiFactory();
    }

    @Override
    public MiPaneModelFactory getPaneModelFactory() {
        return innerFactory.getPaneModelFactory();
    }

    @Override
    public MiPaneProxyFactory getPaneProxyFactory() {
        return innerFactory.getPaneProxyFactory();
    }

    @Override
    public MiPaneStateFactory getPaneStateFactory() {
        return innerFactory.getPaneStateFactory();
    }

    @Override
    public MiWindowGuiFactory getWindowGuiFactory() {
        return innerFactory.getWindowGuiFactory();
    }

    @Override
    public MiWindowModelFactory getWindowModelFactory() {
        return innerFactory.getWindowModelFactory();
    }

    @Override
    public MiWindowProxyFactory getWindowProxyFactory() {
        return innerFactory.getWindowProxyFactory();
    }

    @Override
    public MiWindowStateFactory getWindowStateFactory() {
        return innerFactory.getWindowStateFactory();
    }

    @Override
    public MiWorkspaceGuiFactory getWorkspaceGuiFactory() {
        return innerFactory.getWorkspaceGuiFactory();
    }

    @Override
    public MiWorkspaceModelFactory getWorkspaceModelFactory() {
        return innerFactory.getWorkspaceModelFactory();
    }

    @Override
    public MiWorkspaceProxyFactory getWorkspaceProxyFactory() {
        return innerFactory.getWorkspaceProxyFactory();
    }

    /**
     * Like the rest, the workspace getters keep the inner factory's object identity: two calls
     * return the same object only if the inner factory does.
     */
    @Override
    public MiWorkspaceStateFactory getWorkspaceStateFactory() {
        return innerFactory.getWorkspaceStateFactory();
    }

    /**
     * Formats come from the inner factory too. Any method added to MiMainFactory needs a matching
     * forwarder here, or this concrete class will not compile.
     */
    @Override
    public MiClientFormats getClientFormats() {
        return innerFactory.getClientFormats();
    }

}
