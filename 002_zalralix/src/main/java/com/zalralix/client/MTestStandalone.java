/*
 * Test entry point that runs the standalone client outside an applet with a fixed user name. Every
 * constructor ends in the `Properties` one, which sets application system properties and calls
 * `init`. `getLoginHandle` then logs in with plain user name and password credentials.
 */
package com.zalralix.client;

import com.zalralix.api.MDialogAPIException;
import com.zalralix.api.MGlobalDataModel;
import com.zalralix.client.workspaceclient.connection.MIConnection;
import com.zalralix.util.MClassUtil;
import com.zalralix.util.MNormalLoginCredentials;
import com.zalralix.util.MThisPlatform;
import com.zalralix.widgets.MJSplashScreen;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Properties;

public class MTestStandalone extends MStandaloneMain
{

    public static void main(final String[] args)
    {
        // `server.cfg` is looked up by `MClientProperties.findFile`, starting from this class's
        // file location.
        final File url_cfg = MClientProperties.findFile(MClassUtil.getFileForClass(MTestStandalone.class), "server.cfg");
        try
        {
            new MTestStandalone(url_cfg, "Administrator", "<password>");
        }
        catch (final GeneralSecurityException e)
        {
            e.printStackTrace();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }

    public MTestStandalone(final URL errorURL, final String userName, final String password)
    {
        // Passing null for host, path and mmlPath makes `makeProperties` always fetch the settings
        // from the URL.
        this(makeProperties(errorURL, null, null, null), userName, password);
    }

    public MTestStandalone(final File url_cfg, final String userName, final String password) throws IOException, GeneralSecurityException
    {
        this(makeProperties(url_cfg), userName, password);
    }

    public MTestStandalone(final Properties props, final String userName, final String password)
    {
        // Applet mode is switched off before `init`, which reads the client globals.
        setApplet(false);
        this.userName = userName;
        this.password = password;
        try
        {
            MThisPlatform.getThisPlatform().setSystemPropertiesForApplication();
            init(null, null, props, true, null, null, null, userName, password, null, null);
        }
        catch (final MJLoginHandler.CouldNotLoginException e)
        {
            // A failed login ends the program quietly, while other throwables,
            // `AlreadyLoggedInException` included, go to `uncaughtException` with no environment
            // or pre-login info.
            shutdown(0);
        }
        catch (final Throwable t)
        {
            uncaughtException(t, null, null, true);
        }
    }

    @Override
    protected void exitOnError()
    {
        // Ends the whole JVM with a non-zero status.
        System.exit(-1);
    }

    private final String userName;
    private final String password;

    @Override
    protected MGlobalDataModel.MLoginHandle getLoginHandle(final MJSplashScreen splashScreen, final Component parent, final MEnvironment env, final MGlobalDataModel.MBeforeLoginInfo beforeLoginInfo, final MIConnection connection, final String userName, final String password, final byte[] imageBytes, final byte[] ssoInUseFilter) throws MDialogAPIException, MJLoginHandler.CouldNotLoginException
    {
        // The credentials come from the parameters that `init` forwards from the constructor.
        return MJLoginHandler.login(splashScreen, parent, env, beforeLoginInfo, new MNormalLoginCredentials(userName, password));
    }
}
