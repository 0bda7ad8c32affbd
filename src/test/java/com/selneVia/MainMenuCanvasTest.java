/*
 * Drives the real game inside the headless emulator through Phone and checks the main menu by
 * sampled pixels and by its state field: the first screen and its animation, item navigation and
 * its ends, the sound toggle, the shop's score locks, help, exit, the Asha BACK command and a
 * leaderboard round trip against a local server. JUnit makes a new instance for each test, and the
 * field initialiser returns to the main menu each time, but all tests share one running MIDlet and
 * its in-memory record stores, so Prefs values written by one test stay for the next. Key -3 moves
 * left, -4 right and -5 selects.
 */
package com.selneVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.device.Device;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

import com.sun.net.httpserver.HttpServer;

import leaderboard.LeaderBoardServer;
import unnamed.EnumerationUtil;
import unnamed.Prefs;
import unnamed.RunCanvas;

public class MainMenuCanvasTest {
    private final PierRunMidlet midlet = Phone.home();
    private final MainMenuCanvas menu = midlet.canvas;

    /**
     * Paints into an offscreen image on the event thread, so the paint does not interleave with
     * the emulator's own paints and key events.
     */
    private Image paint(final MainMenuCanvas canvas) {
        final Image screen = Image.createImage(240, 320);
        Phone.onScreen(() -> canvas.paint(screen.getGraphics()));
        return screen;
    }

    private void keys(final int... codes) {
        Phone.onScreen(() -> {
            for (int code : codes) {
                menu.keyPressed(code);
            }
        });
    }

    private void tap(final int x, final int y) {
        Phone.onScreen(() -> menu.pointerPressed(x, y));
    }

    /**
     * The top-left pixel of a resource image, compared with the screen pixel where that image
     * should be drawn.
     */
    private static int colour(String resource) throws IOException {
        return Phone.pixel(Image.createImage(resource), 0, 0);
    }

    /** From any item, the main menu's item n: left to the first, then right. */
    private void select(int n) {
        // From any of the six items, six left presses reach item 1, since the cursor stops at the
        // ends.
        keys(-3, -3, -3, -3, -3, -3);
        for (int i = 1; i < n; i++) {
            keys(-4);
        }
        keys(-5);
    }

    @Test
    public void startsOnTheAnimatedMainMenu() throws IOException {
        assertTrue(menu.isShown());
        Image screen = paint(menu);
        assertEquals(colour("/res/menu/title.png"), Phone.pixel(screen, 120, 60));
        assertEquals(colour("/res/menu/1.png"), Phone.pixel(screen, 35, 150));
        assertEquals(colour("/res/menu/7.png"), Phone.pixel(screen, 15, 24));
        final Set<Integer> backgrounds = new HashSet<>();
        // Repaints until three different colours appear at one background pixel, showing that the
        // timer advances the animation.
        Phone.waitFor("the background's frames", () -> {
            backgrounds.add(Phone.pixel(paint(menu), 5, 100));
            return backgrounds.size() >= 3;
        });
    }

    @Test
    public void menuKeysStopAtTheEndsAndTapsSelect() {
        // Seven rights stop at item 6 and two lefts give item 4; -5 selects it.
        keys(-4, -4, -4, -4, -4, -4, -4, -3, -3, -5);
        paint(menu);
        assertEquals("item 4, after its confirmation, is the shop", 3, menu.state);
        // After -7 leaves the shop, seven lefts stop at item 1 and four rights give item 5.
        keys(-7, -3, -3, -3, -3, -3, -3, -3, -4, -4, -4, -4, -5);
        paint(menu);
        assertEquals("item 5 is help", 2, menu.state);
        Phone.home();
        // (45, 150) lies on item 1's image, which the first test finds at (35, 150).
        tap(45, 150);
        Phone.waitFor("a run from item 1", midlet.mainGame::isShown);
        assertEquals(0, midlet.mainGame.state);
    }

    @Test
    public void soundToggleByKeyAndTap() throws IOException {
        // 35 is the code of the '#' key; it turns the sound off and swaps the icon from 7.png to
        // 8.png, and a tap at (5, 24) turns it back on.
        keys(35);
        assertFalse(menu.soundOn);
        assertEquals(colour("/res/menu/8.png"), Phone.pixel(paint(menu), 15, 24));
        tap(5, 24);
        assertTrue(menu.soundOn);
        assertEquals(colour("/res/menu/7.png"), Phone.pixel(paint(menu), 15, 24));
    }

    @Test
    public void narrowScreenDrawsTheMutedIconAtTheSoundIconsSize() throws Exception {
        // A 176x220 phone, the emulator's default device: the same display with a narrow screen.
        final Device device = DeviceFactory.getDevice();
        final DeviceDisplay display = device.getDeviceDisplay();
        final DeviceDisplay narrowDisplay = (DeviceDisplay) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {DeviceDisplay.class}, (proxy, method, args) -> method.getName().equals("getFullWidth") ? 176
                : method.getName().equals("getFullHeight") ? 220 : method.invoke(display, args));
        final Device narrow = (Device) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Device.class},
            (proxy, method, args) -> method.getName().equals("getDeviceDisplay") ? narrowDisplay : method.invoke(device, args));
        // The private static device field is swapped only while the canvas is built and is
        // restored in finally, so later tests see the real device.
        final Field current = DeviceFactory.class.getDeclaredField("device");
        current.setAccessible(true);
        final MainMenuCanvas[] small = new MainMenuCanvas[1];
        Phone.onScreen(() -> {
            try {
                current.set(null, narrow);
                try {
                    small[0] = new MainMenuCanvas(midlet);
                } finally {
                    current.set(null, device);
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The extra canvas's timer is stopped so it does not keep ticking after the test.
        final Field timer = MainMenuCanvas.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(small[0])).cancel();
        final int besideTheSoundIcon = Phone.pixel(paint(small[0]), 60, 20);
        small[0].soundOn = false;
        // The pixel beside the icon is unchanged with sound off, so the muted icon takes no more
        // room than the sound icon.
        assertEquals(besideTheSoundIcon, Phone.pixel(paint(small[0]), 60, 20));
    }

    @Test
    public void moreAppsAsksThePhoneToOpenThePublisherPage() {
        final List<String> messages = new Vector<>();
        // The test expects the emulator to report the platform request as a message that contains
        // the URL.
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        select(3);
        Phone.waitFor("the platform request", () -> messages.stream().anyMatch(m -> m.contains("http://publisher.example/moreApp/apps.html")));
    }

    private void openShopWithHighScore(String score) {
        // Stored before resetGame, which loads the high score, so the shop sees it.
        Prefs.put("Score", score);
        // The end of a run loads the stored high score.
        Phone.onScreen(midlet.mainGame::resetGame);
        Phone.home();
        select(4);
        paint(menu);
        assertEquals(3, menu.state);
    }

    @Test
    public void shopOpensPagesAtTheirHighScoreAndRunsTheChosenPlayer() {
        openShopWithHighScore("150");
        // With 150, one right and select tries page 1; the menu stays shown because the page is
        // locked.
        keys(-4, -5);
        assertTrue("page 1 is locked below 200", menu.isShown());
        openShopWithHighScore("250");
        // With 250, three rights reach page 2, still locked; one left and select opens page 1 and
        // starts a run with player 1.
        keys(-4, -4, -4, -5);
        assertTrue("page 2 is locked below 400", menu.isShown());
        keys(-3, -5);
        Phone.waitFor("a run with player 1", midlet.mainGame::isShown);
        assertEquals(1, midlet.mainGame.player.variant);
        // The chosen player's frames are loaded.
        assertNotNull(midlet.mainGame.player.frames[1][2]);
        assertEquals(0, midlet.mainGame.state);
    }

    @Test
    public void helpShowsItsImageAndBackReturns() throws IOException {
        select(5);
        paint(menu);
        assertEquals(2, menu.state);
        Image screen = paint(menu);
        assertEquals(colour("/res/menu/help.png"), Phone.pixel(screen, 100, 100));
        // With sound and no Asha platform, an on-screen back button sits in the bottom-right
        // corner, which the tap at (230, 310) hits.
        assertEquals(colour("/res/menu/0.png"), Phone.pixel(screen, 235, 315));
        tap(230, 310);
        assertEquals(0, menu.state);
    }

    @Test
    public void exitEndsTheMidlet() {
        select(6);
        // Once the MIDlet ends, the bridge no longer reports it, so the next Phone.midlet call
        // starts a fresh one.
        Phone.waitFor("the MIDlet's end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof PierRunMidlet));
    }

    @Test
    public void ashaBackCommandReplacesTheOnScreenBackButtons() throws Exception {
        // Matches the "Nokia501" prefix that isNokiaAsha501 checks; only canvases built while it
        // is set see it, and it is cleared in finally.
        System.setProperty("microedition.platform", "Nokia501/14.0.4/java_runtime_version=Nokia_Asha_1_0");
        try {
            final MainMenuCanvas[] asha = new MainMenuCanvas[1];
            final RunCanvas[] game = new RunCanvas[1];
            Phone.onScreen(() -> {
                asha[0] = new MainMenuCanvas(midlet);
                game[0] = new RunCanvas(midlet);
                asha[0].state = 2;
                game[0].state = 1;
            });
            // On the Asha, the help screen's corner shows help.png itself instead of the on-screen
            // back button seen in the help test.
            assertEquals(colour("/res/menu/help.png"), Phone.pixel(paint(asha[0]), 235, 315));
            Phone.press(asha[0], "BACK");
            assertEquals(0, asha[0].state);
            Phone.onScreen(midlet::callGameCanvas);
            // BACK on the run leads back to the main menu.
            Phone.press(game[0], "BACK");
            Phone.waitFor("the main menu", menu::isShown);
        } finally {
            System.clearProperty("microedition.platform");
        }
    }

    @Test
    public void leaderboardSubmitsStoredNameAndHighScoreOrShowsTheError() throws IOException {
        // Port 0 lets the system choose a free port; leaderboard.url points LeaderBoardItem's
        // requests at it.
        HttpServer server = LeaderBoardServer.start(0);
        System.setProperty("leaderboard.url", "http://127.0.0.1:" + server.getAddress().getPort());
        LeaderBoardScreen board = menu.leaderBoard;
        try {
            // init reads these values; the score is sent and shown as a long, so "42.0" becomes 42
            // in the line "1. ann  42".
            Prefs.put("User", "ann");
            Prefs.put("Score", "42.0");
            select(2);
            paint(menu);
            Phone.waitFor("the board", board::isShown);
            assertArrayEquals(new String[] {"1. ann  42"}, EnumerationUtil.toStringArray(board.boardItem));
            Phone.onScreen(() -> board.pointerPressed(10, 10));
            Phone.waitFor("the main menu", menu::isShown);
        } finally {
            server.stop(0);
        }
        // With the server stopped, the same path still shows the board, and the failed request
        // leaves its error in the item's message.
        select(2);
        paint(menu);
        Phone.waitFor("the board", board::isShown);
        assertNotNull("the connection error", board.boardItem.message);
    }
}
