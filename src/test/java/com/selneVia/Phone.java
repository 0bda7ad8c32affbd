/*
 * midlet starts the emulator only when no PierRunMidlet is current, so tests share one instance
 * until one of them ends it. onScreen queues work with callSerially and blocks until it has run,
 * rethrowing any failure on the test thread, while waitFor polls a condition from the test thread
 * every 10 ms. Both fail after WAIT_MS.
 */
package com.selneVia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, headless, and acts on it as the phone does: on the
 * emulator's event thread, between its own paints and key events.
 */
public final class Phone {
    private static final int WAIT_MS = 10000;

    /**
     * Synchronized so two callers cannot both start the emulator.
     */
    public static synchronized PierRunMidlet midlet() {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof PierRunMidlet)) {
            // Record stores live in memory, so nothing is kept between JVM runs, and the game's
            // classes load from the test classpath.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/large/device.xml", "com.selneVia.PierRunMidlet"});
        }
        return (PierRunMidlet) MIDletBridge.getCurrentMIDlet();
    }

    /** The main menu, as a user leaving a run or a screen finds it. */
    public static PierRunMidlet home() {
        final PierRunMidlet midlet = midlet();
        onScreen(() -> {
            midlet.callMainCanvas();
            midlet.canvas.state = 0;
        });
        // Showing is asynchronous, so this waits until the canvas is actually current.
        waitFor("the main menu", midlet.canvas::isShown);
        return midlet;
    }

    public static Displayable current() {
        return Display.getDisplay(midlet()).getCurrent();
    }

    public static void onScreen(final Runnable action) {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] error = new Throwable[1];
        // callSerially runs the action on the event thread, so its failure is caught there and
        // handed back through error[0].
        Display.getDisplay(midlet()).callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                error[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            // A false result means the event thread did not run the action within WAIT_MS.
            assertTrue("event thread", done.await(WAIT_MS, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (error[0] != null) {
            // Wrapping the caught Throwable fails the test with the event thread's cause attached.
            throw new AssertionError(error[0]);
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Fires the command labelled label on the displayable, as its soft key does. */
    public static void press(final Displayable on, String label) throws Exception {
        // MIDP has no public getter for a displayable's commands, so the list is read by
        // reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(on)) {
            final Command command = (Command) c;
            if (command.getLabel().equals(label)) {
                // The first command with a matching label is fired on the event thread through the
                // display access, as its soft key would be; no match fails the test.
                onScreen(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, on));
                return;
            }
        }
        fail("no command " + label);
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking off alpha lets results compare directly with plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }
}
