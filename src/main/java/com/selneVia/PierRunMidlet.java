package com.selneVia;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RunCanvas;

/**
 * The MIDlet the phone starts: it builds the main menu and the game canvas once and switches
 * between them.
 */
public final class PierRunMidlet extends MIDlet
{
    /**
     * Handed to the ad engine by both canvases.
     */
    public static boolean isRFWP;
    public MainMenuCanvas canvas;
    public RunCanvas mainGame;

    protected final void startApp()
    {
        // The canvases' timers start in their constructors, so they tick before both fields are set.
        if (this.canvas == null)
        {
            this.canvas = new MainMenuCanvas(this);
            this.mainGame = new RunCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(final boolean unconditional)
    {
    }

    public final void callGameCanvas()
    {
        Display.getDisplay(this).setCurrent(this.mainGame);
    }

    public final void callMainCanvas()
    {
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public final void openUrl(final String url)
    {
        try
        {
            this.platformRequest(url);
        }
        catch (final ConnectionNotFoundException ex)
        {
            ex.printStackTrace();
        }
    }

    public final void midStop()
    {
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    /**
     * The Asha 501 reports a platform such as "Nokia501/14.0.4/java_runtime_version=Nokia_Asha_1_0".
     */
    public static boolean isNokiaAsha501()
    {
        final String platform = System.getProperty("microedition.platform");
        return platform != null && platform.startsWith("Nokia501");
    }
}
