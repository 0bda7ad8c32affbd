/*
 * Drives the game canvas of the running MIDlet through JUnit tests: each test gets the shared
 * midlet from Phone.home(), changes canvas state and presses keys on the screen thread through
 * Phone.onScreen, then polls with Phone.waitFor until the timer's steps show the expected effect.
 * startRun or showResultMenu must come first, because they show the canvas in the wanted state
 * before any key is sent. Key code -4 steps right and -3 steps left during a run; in the result
 * menu they move the selection, and -5 picks the selected item. -6 toggles pause. The high score
 * goes through Prefs and the "Score" record store, and the leaderboard test runs LeaderBoardServer
 * on a free local port.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.selneVia.LeaderBoardScreen;
import com.selneVia.Phone;
import com.selneVia.PierRunMidlet;
import com.sun.net.httpserver.HttpServer;

import leaderboard.LeaderBoardServer;

public class RunCanvasTest {
    /**
     * JUnit makes a new instance for each test, so these three fields are read again each time,
     * but Phone.home() gives them the same game objects, and state left by one test is seen by the
     * next.
     */
    private final PierRunMidlet midlet = Phone.home();
    private final RunCanvas game = midlet.mainGame;
    private final DockScene lanes = game.obstacles;

    /** A new run, as item 1 of the main menu starts it after an earlier run's reset. */
    private void startRun() {
        Phone.onScreen(() -> {
            game.resetGame();
            // Reset leaves the player's collision sprite where the last run had it until the first
            // step, the stands that hits hid hidden, and the last hit lane's animation armed: a
            // new run here starts as the first one does, its lane 0 at the top taken as hit.
            game.player.sprites[0][2].setRefPixelPosition(game.player.x, game.player.y - 5);
            game.hitIndex = 0;
            for (Sprite[] row : lanes.sprites) {
                for (Sprite stand : row) {
                    stand.setVisible(true);
                }
            }
            midlet.callGameCanvas();
            // State 0 is the running game; showResultMenu uses 1 for the result menu.
            game.state = 0;
        });
        // Keys sent before the canvas is shown would reach a canvas that is not on screen, so the
        // run starts only once it is.
        Phone.waitFor("the run", game::isShown);
    }

    private void showResultMenu() {
        Phone.onScreen(() -> {
            midlet.callGameCanvas();
            game.state = 1;
        });
        Phone.waitFor("the result menu", game::isShown);
    }

    private void keys(final int... codes) {
        Phone.onScreen(() -> {
            for (int code : codes) {
                game.keyPressed(code);
            }
        });
    }

    /** One steering key, and the step that the timer takes for it. */
    private void step(int key) {
        keys(key);
        // The step counts as taken once the timer has cleared RunCanvas.running again.
        Phone.waitFor("the step", () -> !RunCanvas.running);
    }

    private Image paint() {
        // A 240x320 off-screen image, the size the coordinates in these tests assume; painting
        // into it runs the canvas's paint-time work, such as reading the stored high score,
        // without the real display.
        final Image screen = Image.createImage(240, 320);
        Phone.onScreen(() -> game.paint(screen.getGraphics()));
        return screen;
    }

    /** The players that Manager.createPlayer has made. */
    private static int mediaPlayers() {
        // MIDletBridge keeps its player list in a private static field, so it is read by
        // reflection; a missing field fails the test through the AssertionError.
        try {
            Field players = MIDletBridge.class.getDeclaredField("players");
            players.setAccessible(true);
            return ((List<?>) players.get(null)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the hit sounds that earlier steps started: a started thread runs no frame of its
     * own at first, so a new thread with an empty stack counts as one too.
     */
    private static void soundThreadsDone() {
        // Default thread names start with "Thread-"; any such thread that is still running
        // SoundLoader code keeps the wait going.
        Phone.waitFor("the earlier hit sounds", () -> Thread.getAllStackTraces().entrySet().stream().noneMatch(
            t -> t.getKey().getName().startsWith("Thread-") && (t.getValue().length == 0
                || Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(SoundLoader.class.getName())))));
    }

    @Test
    public void stepMovesThePlayerAndTheLanes() {
        startRun();
        final int x = game.player.x;
        int lane = lanes.laneY[1];
        step(-4);
        // A right step moves the player 30 pixels right and every lane 80 down: lane 1 at y goes
        // to y + 80, and after a left step to y + 160.
        Phone.waitFor("a step right", () -> game.player.x == x + 30);
        Phone.onScreen(() -> assertEquals(lane + 80, lanes.laneY[1]));
        // The paint after the move meets lane 3's stand and clears the key: a press before it loses its side step.
        Phone.waitFor("the stand met pushed", () -> lanes.enemyX[3] == lanes.centerX + 50);
        step(-3);
        Phone.waitFor("a step left", () -> game.player.x == x);
        Phone.onScreen(() -> assertEquals(lane + 160, lanes.laneY[1]));
    }

    @Test
    public void laneLeavingTheBottomReturnsAboveTheTopOnEitherSide() {
        startRun();
        Set<Integer> sides = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            // With lanes 80 apart, the lane at y = 240 is the one the next step pushes off the
            // bottom.
            int bottom = Arrays.asList(0, 1, 2, 3, 4).stream().filter(b -> lanes.laneY[b] == 240).findFirst().get();
            step(i % 2 == 0 ? -4 : -3);
            Phone.onScreen(() -> {
                assertEquals(-80, lanes.laneY[bottom]);
                assertEquals(-80, lanes.enemyY[bottom]);
                assertEquals(lanes.baseX[bottom], lanes.enemyX[bottom]);
                sides.add(lanes.baseX[bottom]);
            });
        }
        // The set must end up holding exactly two x positions: centerX, and the dock centred on
        // the 240-pixel screen width (120 minus half the dock's width).
        assertEquals(new HashSet<>(Arrays.asList(lanes.centerX, 120 - lanes.dockImage.getWidth() / 2)), sides);
    }

    @Test
    public void meetingAStandScoresPushesItAndSoundsOnlyWhenOn() throws Exception {
        // Sound is switched off before the run, so the first hit must create no media player.
        Phone.onScreen(() -> midlet.canvas.soundOn = false);
        startRun();
        // Sounds started by earlier tests could add players while this test counts them, so those
        // sounds must finish first.
        soundThreadsDone();
        int players = mediaPlayers();
        step(-4);
        Phone.waitFor("a point", () -> game.score == 1);
        Phone.waitFor("the stand pushed", () -> lanes.enemyX[3] == lanes.centerX + 50);
        soundThreadsDone();
        assertEquals("no sound when off", players, mediaPlayers());
        Phone.onScreen(() -> midlet.canvas.soundOn = true);
        step(-4);
        // With sound back on, the second hit must create exactly one new player.
        Phone.waitFor("a second point", () -> game.score == 2);
        Phone.waitFor("the hit sound", () -> mediaPlayers() == players + 1);
    }

    @Test
    public void meetingABorderFallsAndEndsTheRunWithTheHighScoreSaved() {
        startRun();
        Prefs.put("Score", "0");
        step(-4);
        Phone.waitFor("a point", () -> game.score == 1 && lanes.enemyX[3] != lanes.centerX);
        // The border's art is transparent; an opaque one is met where the player stands.
        Image opaque = Image.createImage(60, 80);
        Image clear = Image.createRGBImage(new int[60 * 80], 60, 80, true);
        try {
            Phone.onScreen(() -> lanes.borderSprites[3].setImage(opaque, 60, 80));
            Phone.waitFor("the fall", () -> lanes.falling);
            Phone.waitFor("the result menu", () -> game.state == 1);
        } finally {
            Phone.onScreen(() -> lanes.borderSprites[3].setImage(clear, 60, 80));
        }
        paint();
        // Score 1 beats the stored 0, so the end of the run must have saved it both to the store
        // and to the game's field.
        assertEquals(1.0, RunCanvas.loadHighScore(), 0);
        assertEquals(1.0, game.highScore, 0);
    }

    @Test
    public void ballReachingThePlayerEndsTheRun() {
        startRun();
        Prefs.put("Score", "0");
        step(-4);
        Phone.waitFor("a point", () -> game.score == 1);
        // A score above 10 sets the ball climbing while no key is pressed.
        Phone.onScreen(() -> game.score = 11);
        Phone.waitFor("the ball to end the run", () -> game.state == 1);
        // The score reached when the ball ends the run, 11, is what gets saved.
        assertEquals(11.0, RunCanvas.loadHighScore(), 0);
    }

    @Test
    public void pauseStopsStepsAndResumeRestartsThem() throws Exception {
        startRun();
        final int x = game.player.x;
        // The right key pressed while paused must neither start a step nor move the player, as the
        // check after the 200 ms sleep confirms.
        keys(-6, -4);
        assertFalse(RunCanvas.running);
        // The centre pixel of the painted screen must match the paused image's top-left pixel,
        // which shows the banner is drawn over the middle.
        assertEquals(Phone.pixel(Image.createImage("/res/menu/pausedImg.png"), 0, 0), Phone.pixel(paint(), 120, 160));
        Thread.sleep(200);
        assertEquals(x, game.player.x);
        // A tap at (5, 15), in the top-left corner, resumes the run.
        Phone.onScreen(() -> game.pointerPressed(5, 15));
        assertFalse(game.paused);
        step(-4);
        Phone.waitFor("a step after resume", () -> game.player.x == x + 30);
        // Resuming by a tap on the paused banner leaves the pause button ready to pause again.
        keys(-6);
        Phone.onScreen(() -> game.pointerPressed(120, 160));
        assertFalse(game.paused);
        keys(-6);
        assertTrue(game.paused);
        // Unpauses, so the next test gets a running game.
        keys(-6);
    }

    @Test
    public void exitIconReturnsToTheMainMenu() {
        startRun();
        // A tap at (235, 10), in the top-right corner, leaves the run for the main menu, whose
        // state 0 is its first screen.
        Phone.onScreen(() -> game.pointerPressed(235, 10));
        Phone.waitFor("the main menu", midlet.canvas::isShown);
        assertEquals(0, midlet.canvas.state);
    }

    @Test
    public void resultMenuShowsTheStoredHighScoreAndLeadsToMenuOrRun() {
        Prefs.put("Score", "37.0");
        showResultMenu();
        paint();
        assertEquals(37.0, game.highScore, 0);
        // From the first item, two steps down and a pick lead to the main menu; adding a right
        // step before the pick chooses play again, which sets state 0 at once.
        keys(-3, -3, -5);
        Phone.waitFor("the main menu", midlet.canvas::isShown);
        showResultMenu();
        keys(-3, -3, -4, -5);
        assertEquals("play again", 0, game.state);
    }

    @Test
    public void leaderboardFromResultMenuAsksForANameFirst() throws Exception {
        HttpServer server = LeaderBoardServer.start(0);
        // Port 0 let the server take a free port, and the game reads the board's address from this
        // property.
        System.setProperty("leaderboard.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // An empty stored user name makes the leaderboard choice ask for a name before showing
            // the board.
            Prefs.put("User", "");
            Prefs.put("Score", "7.0");
            showResultMenu();
            keys(-4, -4, -5);
            Phone.waitFor("the name form", () -> Phone.current() instanceof TextBox);
            final TextBox form = (TextBox) Phone.current();
            Phone.press(form, "OK");
            Phone.waitFor("the refusal", () -> Phone.current() instanceof Alert);
            assertEquals("User Name parameter can not be blank ", ((Alert) Phone.current()).getString());
            Phone.onScreen(() -> form.setString("bob"));
            Phone.press(form, "OK");
            Phone.waitFor("the board", () -> Phone.current() instanceof LeaderBoardScreen);
            assertEquals("bob", Prefs.get("User"));
            LeaderBoardScreen board = (LeaderBoardScreen) Phone.current();
            // The board shows the submitted 7.0 as the whole number 7.
            assertArrayEquals(new String[] {"1. bob  7"}, EnumerationUtil.toStringArray(board.boardItem));
            Phone.press(board, "Back");
            Phone.waitFor("the main menu", midlet.canvas::isShown);
            showResultMenu();
            keys(-4, -4, -5);
            // With "bob" now stored, the same choice skips the form and shows the same board
            // screen again.
            Phone.waitFor("straight to the board", board::isShown);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void savesOnlyAHigherScoreAndTheNextStartReadsIt() throws Exception {
        Prefs.put("Score", "30.0");
        game.score = 20;
        // A score of 20 is lower than the stored 30.0, so saveScore leaves 30.0 in place; 45
        // replaces it.
        game.saveScore();
        assertEquals(30.0, RunCanvas.loadHighScore(), 0);
        game.score = 45;
        game.saveScore();
        RecordStore store = RecordStore.openRecordStore("Score", false);
        // The high score is kept as text in record 1 of the "Score" store.
        assertEquals("45.0", new String(store.getRecord(1), "UTF-8"));
        store.closeRecordStore();
        // Setting the score back to 0 keeps the shared game from starting the next test at 45.
        game.score = 0;
        final RunCanvas[] nextStart = new RunCanvas[1];
        // A new RunCanvas made on the screen thread must load the saved 45.0 into highScore when
        // it is built.
        Phone.onScreen(() -> nextStart[0] = new RunCanvas(midlet));
        assertEquals(45.0, nextStart[0].highScore, 0);
    }
}
