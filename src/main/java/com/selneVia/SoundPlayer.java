/*
 * Each call creates a new MMAPI player for one MP3 resource and starts it. Media and I/O failures
 * are printed and the call returns with nothing played.
 */
package com.selneVia;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays an MP3 resource on the phone's audio; a device that refuses it leaves the game silent.
 */
public final class SoundPlayer
{
    private final PierRunMidlet midlet;

    public SoundPlayer(final PierRunMidlet midlet)
    {
        super();
        this.midlet = midlet;
    }

    public final void playSound(final String resource, final int loopCount)
    {
        try
        {
            // The path is resolved through the MIDlet's class, so a leading slash as in
            // "/res/sound/v.mp3" reads from the JAR root.
            final Player player = Manager.createPlayer(this.midlet.getClass().getResourceAsStream(resource), "audio/mpeg");
            // A loop count of 1 plays the clip once.
            player.setLoopCount(loopCount);
            player.start();
        }
        catch (final MediaException ex)
        {
            ex.printStackTrace();
        }
        catch (final IOException ex)
        {
            ex.printStackTrace();
        }
    }
}
