/*
 * Runs one full-screen game canvas in three modes picked by state: the run itself (0), the menu
 * (menuState, 1) and a loading dialog (loadingState, 5) that the engine draws. paint both draws
 * the current mode and advances the run: it applies steering, tests the player against stands,
 * lane borders and the ball, and plays the fall sequence. Pointer taps are turned into the same
 * key codes that keyPressed handles, so both kinds of input share one path. A run ends by setting
 * pendingState to menuState, switching to the loading state and calling resetGame, and
 * resolvePending moves to the menu once the dialog is done. The high score is kept in Prefs under
 * "Score".
 */
package unnamed;

import com.selneVia.LeaderBoardScreen;
import com.selneVia.PierRunMidlet;
import com.selneVia.SoundPlayer;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.EngineListener;
import smapps.GameEngine;

public final class RunCanvas extends Canvas implements CommandListener, EngineListener {

    private PierRunMidlet midlet;
    private int screenWidth, screenHeight;
    public Image helpImage;
    private Image exitImage, roadBgImage;
    private Image[] bgImages;
    private Image pausedImage, resumeImage, pausedBgImage, roadImage, startRunImage;
    public Image titleImages[];
    private Image[] menuImages;
    public Image selectImage;
    /**
     * Current mode: 0 is the run, menuState is the menu and loadingState is the dialog, and paint,
     * keyPressed and pointerPressed all branch on it.
     */
    public int state;
    private int menuState = 1;
    public Player2 player;
    DockScene obstacles;
    private Timer timer;
    private ScrollTimerTask timerTask;
    public static boolean running;
    /**
     * True until the first steering key of a run. While it is true, stand hits add no score and
     * lane 4 shows the start tile.
     */
    boolean idle = true;
    /**
     * Last steering key, -3 for left or -4 for right, as pointerPressed maps the screen halves. It
     * sets the push direction on a hit and the drift direction while falling.
     */
    int lastKey;
    public double score;
    private String userName = "";
    private LeaderBoardScreen leaderBoard;
    SoundPlayer soundPlayer;
    private Command backCommand;
    private GameEngine engine;
    /**
     * Value of state that shows the engine dialog. pendingState says which mode follows it.
     */
    int loadingState = 5;
    /**
     * Top-left corners of the three menu buttons, used both to draw them and to hit-test taps.
     */
    private int[] menuX;
    private int[] menuY;
    private double lastScore;
    public double highScore;
    boolean paused;
    /**
     * Rotation in degrees applied to the falling sprite, raised 10 per paint while falling.
     */
    private int fallAngle;
    private int hitCounter;
    private int recoverCounter;
    private int menuSelection = 0;
    /**
     * Counts pause-key presses: 1 pauses and 2 resumes and resets it to 0.
     */
    private int pauseToggle;
    /**
     * Overlay background frame, which cycles from 1 to 3 over bgImages[0]. bgOffset counts the
     * paints between steps.
     */
    private int bgFrame = 1;
    private int bgOffset;
    /**
     * Mode to enter when the loading dialog finishes, or -1 for none. Only menuState is acted on.
     */
    int pendingState = -1;

    public RunCanvas(PierRunMidlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.bgImages = new Image[4];
        this.titleImages = new Image[4];
        this.menuImages = new Image[3];
        // The engine is created with this canvas as both its canvas and its listener, before any
        // image is loaded.
        this.engine = GameEngine.getInstance(midlet, screenWidth, screenHeight, this, this, PierRunMidlet.isRFWP);
        this.loadImages();
        this.player = new Player2(screenWidth, screenHeight, midlet);
        this.obstacles = new DockScene(screenWidth, screenHeight, midlet);
        // loadImages must already have run, because these positions read the menu image sizes.
        // Example: with width 240 and buttons 60 wide, the x values are 24, 240-(24+60)=156 and
        // 120-30=90.
        this.menuX = new int[]{screenWidth / 10, screenWidth - (screenWidth / 10 + this.menuImages[1].getWidth()), screenWidth / 2 - this.menuImages[2].getWidth() / 2};
        // The first two buttons sit at three quarters of the height. The third uses h/2<<1, which
        // drops one pixel for odd heights: a 41px image gives 40, so on a 320 screen it sits at
        // 280.
        this.menuY = new int[]{screenHeight / 2 + screenHeight / 4, screenHeight / 2 + screenHeight / 4, screenHeight - (this.menuImages[2].getHeight() / 2 << 1)};
        if (timer == null) {
            timer = new Timer();
            timerTask = new ScrollTimerTask(midlet);
            // The scroll task starts at once and repeats every 50 ms. Pausing stops its effect
            // through timerTask.scrolling, not by cancelling it.
            timer.schedule(timerTask, 0L, 50L);
        }
        idle = true;
        // The shop compares this with its unlock costs before any run has ended.
        highScore = loadHighScore();
        obstacles.reset();
        player.resetPosition();
        running = false;
        leaderBoard = new LeaderBoardScreen(screenWidth, screenHeight, midlet);
        soundPlayer = new SoundPlayer(midlet);
        
        // On this branch a BACK command is added, which commandAction honours only on the menu,
        // and a different start sound is played.
        if (PierRunMidlet.isNokiaAsha501()) {
            backCommand = new Command("BACK", Command.BACK, 1);
            this.addCommand(backCommand);
            this.setCommandListener(this);
            soundPlayer.playSound("/res/sound/v.mp3", 1);
        } else {
            soundPlayer.playSound("/res/sound/v2.mp3", 1);
        }
    }
    /**
     * Synchronized together with keyPressed, so a key cannot change state, lastKey or paused
     * halfway through a frame.
     */
    protected final synchronized void paint(Graphics graphics) {
        engine.setCanvas(this);
        engine.setOverlayVisible(false);
        String scoreDisplay;
        
        if (state == 0) {
            drawBackground(graphics);
            obstacles.paint(graphics);
            // The sprite drawn is picked by side and state and placed 5px above player.y.
            player.sprites[player.side][player.state].setRefPixelPosition(player.x, player.y - 5);
            player.sprites[player.side][player.state].setFrame(0);
            player.sprites[player.side][player.state].paint(graphics);
            // A steering flag is used up here. The player jumps half a frame width plus 5 (a 30px
            // frame gives 20px) and shows state 2 for this single paint, and the next paint falls
            // through to state 1.
            if (player.movingRight) {
                player.x += player.frames[player.variant][0].getWidth() / 2 + 5;
                player.movingRight = false;
                player.state = 2;
            } else if (player.movingLeft) {
                player.x -= player.frames[player.variant][0].getWidth() / 2 + 5;
                player.movingLeft = false;
                player.state = 2;
            } else if (!(player.movingRight && player.movingLeft)) {
                player.state = 1;
            }
            // The fall sequence runs through midlet.mainGame. After more than 100 paints (counter
            // passes 100) it ends the run the way reaching the ball does: it sets the pending menu
            // and the loading mode, saves the score and resets.
            if(player.midlet.mainGame.obstacles.falling){
                if(player.midlet.mainGame.obstacles.falling){
                    if (player.counter > 100) {
                        player.counter = 0;
                        player.midlet.mainGame.obstacles.falling = false;
                        System.out.println("coemnldmslgmlfmgfdl");
                        player.sprites[player.side][1].setVisible(true);
                        player.midlet.mainGame.pendingState = menuState;
                        player.midlet.mainGame.state = player.midlet.mainGame.loadingState;
                        player.midlet.mainGame.saveScore();
                        player.midlet.mainGame.resetGame();
                    } else {
                        // The fall animation is drawn in the bottom-right corner for side 0, and
                        // otherwise in the bottom-left.
                        if (player.side == 0) {
                        graphics.drawImage(player.obstacles.animationImages[player.animFrame], 
                                          player.screenWidth - player.obstacles.animationImages[player.animFrame].getWidth(), 
                                          player.screenHeight - player.obstacles.animationImages[player.animFrame].getHeight(), 
                                          0);
                    } else {
                        graphics.drawImage(player.obstacles.animationImages[player.animFrame], 
                                          0, 
                                          player.screenHeight - player.obstacles.animationImages[player.animFrame].getHeight(), 
                                          0);
                    }

                    // Frames 0 and 1 each stay for 12 paints (animTick counts 0 to 11). Frame 2 is
                    // drawn for one paint before wrapping to 0.
                    if (player.animFrame >= 2) {
                        player.animFrame = 0;
                    } else {
                        if (player.animTick > 10) {
                            player.animFrame++;
                            player.animTick = 0;
                        } else {
                            player.animTick++;
                        }
                    }
                        player.counter++;
                    }
                }
            }
            
            // Frame 1 is rotated by the growing angle each paint to show the player spinning as
            // they fall.
            if (obstacles.falling) {
                player.sprites[player.side][1].setImage(
                        ImageUtil.rotateImage(player.frames[player.variant][1], fallAngle),
                        player.frames[player.variant][1].getWidth(),
                        player.frames[player.variant][1].getHeight());
                // The angle grows by 10 every paint while the player falls and is zeroed again in
                // the else branch, so the rotation restarts on the next run.
                fallAngle += 10;
                // While falling, the player drifts 5px sideways and 1px down per paint toward the
                // last steered side. The sprite is hidden once it passes within a frame width of
                // that edge.
                if (lastKey == -4) {
                    if (player.x > this.screenWidth - player.frames[player.variant][0].getWidth()) {
                        player.sprites[player.side][1].setVisible(false);
                    } else {
                        player.x += 5;
                        player.y++;
                    }
                } else if (lastKey == -3) {
                    if (player.x < player.frames[player.variant][0].getWidth()) {
                        player.sprites[1][1].setVisible(false);
                    } else {
                        player.x -= 5;
                        player.y++;
                    }
                }
            } else {
                // When not falling, the frame 1 image is reset to its unrotated form each paint.
                fallAngle = 0;
                player.sprites[player.side][1].setImage(
                        ImageUtil.rotateImage(player.frames[player.variant][1], fallAngle),
                        player.frames[player.variant][1].getWidth(),
                        player.frames[player.variant][1].getHeight());
            }
            engine.paint(graphics, 0, 0);
            engine.setDialogVisible(false);
            // The pause and resume icons share the spot at (0,10) that pointerPressed tests for
            // the pause tap. When paused, a panel is also centred on screen.
            if (paused) {
                graphics.drawImage(pausedBgImage, screenWidth / 2 - pausedBgImage.getWidth() / 2, screenHeight / 2 - pausedBgImage.getHeight() / 2, 0);
                graphics.drawImage(resumeImage, 0, 10, 0);
            } else {
                graphics.drawImage(this.pausedImage, 0, 10, 0);
            }
            // state is checked again because the fall branch above may already have set
            // mainGame.state to loadingState in this paint.
            if (state == 0) {
                // Each of the 5 lanes is checked against its current stand sprite, chosen through
                // spriteIndex. Score rises only once the player has steered (idle is false).
                for (int b = 0; b < 5; b++) {
                    // Collisions use pixel-level tests (the true argument), using the player's
                    // state 2 sprite.
                    if (player.sprites[player.side][2].collidesWith(obstacles.sprites[obstacles.spriteIndex[b]][b], true)) {
                        // The hit stand gets its image rotated by hitCounter, and the counter is
                        // then zeroed.
                        obstacles.sprites[obstacles.spriteIndex[b]][b].setImage(
                                ImageUtil.rotateImage(obstacles.standImages[b], hitCounter),
                                obstacles.standImages[b].getWidth(),
                                obstacles.standImages[b].getHeight()
                        );
                        hitCounter = 0;
                        if (!idle) {
                            score += 1;
                        }
                        // The hit sound is loaded on its own thread at most once per steering key,
                        // because keyPressed clears soundStarted. Errors from starting the thread
                        // are ignored.
                        if (midlet.canvas.soundOn && !soundStarted) {
                            try {
                                new Thread(new SoundLoader(this)).start();
                            } catch (Exception exc) {
                            }
                            soundStarted = true;
                        } 
                        player.frozen = true;
                        // The hit stand is pushed 50px in the direction of the last steering key.
                        // With no steering key, enemyX is left as is, but hitIndex is still
                        // recorded.
                        if (lastKey == -3) {
                            obstacles.enemyX[b] -= 50;
                            hitFlag = true;
                        } else if (lastKey == -4) {
                            obstacles.enemyX[b] += 50;
                            hitFlag = true;
                        }
                        hitIndex = b;
                    } else {
                        // Touching a lane border instead of a stand arms the end-of-run sequence on
                        // the next paint.
                        if (player.sprites[player.side][2].collidesWith(obstacles.borderSprites[b], true)) {
                            if (!obstacles.falling) {
                                obstacles.falling = true;
                            }
                        }
                    }
                }
                // This runs after the per-lane loop on purpose. The loop above reads lastKey to
                // pick the push direction, and clearing it here stops the sideways drift in the
                // falling branch on later paints.
                if (player.sprites[player.side][2].collidesWith(obstacles.sprites[obstacles.spriteIndex[0]][0], true)
                        || player.sprites[player.side][2].collidesWith(obstacles.sprites[obstacles.spriteIndex[1]][1], true)
                        || player.sprites[player.side][2].collidesWith(obstacles.sprites[obstacles.spriteIndex[2]][2], true)
                        || player.sprites[player.side][2].collidesWith(obstacles.sprites[obstacles.spriteIndex[3]][3], true)
                        || player.sprites[player.side][2].collidesWith(obstacles.sprites[obstacles.spriteIndex[4]][4], true)) {
                    lastKey = 0;
                }
                // Reaching the ball ends the run. lastScore must be taken before resetGame, which
                // zeroes score.
                if (player.sprites[player.side][2].collidesWith(obstacles.ballSprites[0], true)) {
                    pendingState = menuState;
                    state = loadingState;
                    lastScore = score;
                    resetGame();
                }
                // After a push, hitFlag clears on the 22nd paint, once recoverCounter has counted
                // 0 to 21, and both counters are zeroed.
                if (hitFlag) {
                    if (recoverCounter > 20) {
                        hitCounter = 0;
                        recoverCounter = 0;
                        hitFlag = false;
                    } else {
                        recoverCounter++;
                    }
                }
            }
            graphics.setColor(255, 255, 255);
            graphics.setFont(this.midlet.canvas.font);
            // The double score is truncated for display, so 12.0 shows as "12".
            scoreDisplay = "" + (int)score;
            graphics.drawString(scoreDisplay, screenWidth / 2, screenHeight / 4, Graphics.BASELINE | Graphics.HCENTER);
            
        } else if (state == menuState) {
            drawBackground(graphics);
            engine.paint(graphics, 0, 0);
            engine.setDialogVisible(false);
            graphics.drawImage(titleImages[0], screenWidth / 2 - titleImages[0].getWidth() / 2, screenHeight / 10, 0);
            // Title 1 sits 5% of the height below title 0 (13% added, 8% taken off). With h=320
            // its top is 32+41-25=48 plus title 0's height.
            graphics.drawImage(titleImages[1], screenWidth / 2 - titleImages[1].getWidth() / 2, screenHeight / 10 + screenHeight * 13 / 100 + titleImages[0].getHeight() - (screenHeight << 3) / 100, 0);
            // titleImages[2] is drawn twice, above the centre and below title 3. These are the two
            // slots where the high score and last score are written.
            graphics.drawImage(titleImages[2], screenWidth / 2 - titleImages[2].getWidth() / 2, screenHeight / 2 - titleImages[2].getHeight(), 0);
            graphics.drawImage(titleImages[3], screenWidth / 2 - titleImages[3].getWidth() / 2, screenHeight / 2 + titleImages[2].getHeight(), 0);
            graphics.drawImage(titleImages[2], screenWidth / 2 - titleImages[2].getWidth() / 2, screenHeight / 2 + (titleImages[2].getHeight() << 1), 0);
            for (int i = 0; i < 3; i++) {
                graphics.drawImage(menuImages[i], menuX[i], menuY[i], 0);
                // The selection marker is drawn only when the device reports no pointer events,
                // since taps select directly.
                if (i == menuSelection && !this.midlet.canvas.pointerEvents) {
                    graphics.drawImage(selectImage, menuX[i] + 5, menuY[i] + 10, 0);
                }
            }
            // The high score is read from Prefs again on every menu paint, so a score saved during
            // the run shows at once.
            highScore = loadHighScore();
            graphics.setColor(255, 255, 255);
            scoreDisplay = "" + (int)highScore;
            graphics.drawString(scoreDisplay, screenWidth / 2 - screenWidth * 6 / 100, screenHeight / 2 - titleImages[2].getHeight() + 5, 0);
            scoreDisplay = "" + (int)lastScore;
            graphics.drawString(scoreDisplay, screenWidth / 2 - screenWidth * 6 / 100, screenHeight / 2 + (titleImages[2].getHeight() << 1) + 5, 0);
            
        } else if (state == loadingState) {
            // The colour is given as ARGB. When paintDialog returns false the dialog is done, and
            // the pending mode is applied.
            engine.setBackgroundColor(0xff009df4);
            engine.setDialogVisible(true);
            if (!engine.paintDialog(graphics)) {
                resolvePending();
            }
        }
    }
    /**
     * Returns 0 when nothing is stored (an empty string). Otherwise it parses the stored text, and
     * any value that is not a number makes parseDouble throw.
     */
    public static double loadHighScore() {
        double scoreValue = 0;
        String scoreStr = Prefs.get("Score");
        if (scoreStr.length() > 0) {
            scoreValue = Double.parseDouble(scoreStr);
        }
        return scoreValue;
    }
    /**
     * Writes only on a strictly higher score, stored as the double's text, so 42.0 is saved as
     * "42.0" and parses back the same.
     */
    public final void saveScore() {
        double currentScore = loadHighScore();
        if (score > currentScore) {
            Prefs.put("Score", "" + score);
        }
    }
    protected final void pointerPressed(int x, int y) {
        if (state == 0) {
            // screenHeight / 10 << 1 is a fifth of the height, so the lower 80% is the steering
            // area: with h=320, taps below y=64 steer. A tap exactly at x = width/2 steers neither
            // way.
            if (y > screenHeight / 10 << 1 && y < screenHeight) {
                if (x > 0 && x < screenWidth / 2) {
                    keyPressed(-3);
                } else if (x > screenWidth / 2 && x < screenWidth) {
                    keyPressed(-4);
                }
            } else {
                // A tap in the top band counts as the pause key only inside the pause icon's box.
                if (x > 0 && x < pausedImage.getWidth() && y > 10 && y < pausedImage.getHeight()) {
                    keyPressed(-6);
                }
            }
            // While paused, a tap in a pausedImage-sized box centred on screen resumes directly
            // and resets pauseToggle, so the next pause key pauses again.
            if (paused) {
                if (x > screenWidth / 2 - pausedImage.getWidth() / 2 && x < screenWidth / 2 + pausedImage.getWidth() / 2 && y > screenHeight / 2 - pausedImage.getHeight() / 2 && y < screenHeight / 2 + pausedImage.getHeight() / 2) {
                    paused = false;
                    pauseToggle = 0;
                    timerTask.scrolling = true;
                }
            }
            // Exit button in the top right corner
            if (x > screenWidth - exitImage.getWidth() && x < screenWidth && y > 0 && y < exitImage.getHeight()) {
                keyPressed(-7);
            }
        } else if (state == menuState) {
            // A tap on a button sets the selection and sends -5, so it reuses the menu's
            // select-key logic.
            for (int i = 0; i < 3; i++) {
                if (y > menuY[i] && y < menuY[i] + menuImages[i].getHeight() && x > menuX[i] && x < menuX[i] + menuImages[i].getWidth()) {
                    menuSelection = i;
                    keyPressed(-5);
                }
            }
        }
        // Every tap is also passed to the engine after the canvas has handled it.
        engine.pointerPressed(x, y);
    }
    protected final synchronized void keyPressed(int key) {
        // Keys -1 and -2 move the engine focus up or down, except in the loading state, where
        // moveFocus gets (false,false).
        if (key == -1) {
            if (state != loadingState) {
                engine.moveFocus(true, false);
            } else {
                engine.moveFocus(false, false);
            }
        }
        if (key == -2) {
            if (state != loadingState) {
                engine.moveFocus(false, true);
            } else {
                engine.moveFocus(false, false);
            }
        }
        if (state == 0) {
            // Any key during a run zeroes obstacles.tickCount and nudges the ball 1px down,
            // stopping at screenHeight minus the border image's height.
            obstacles.tickCount = 0;
            if (obstacles.ballY < screenHeight - obstacles.borderImages[1].getHeight()) {
                obstacles.ballY++;
            }
            // Steering is ignored while falling or paused. An accepted key starts the run, lets
            // hits score, records the direction and lets a new hit sound start.
            if (!(obstacles.falling || paused)) {
                if (key == -4) {
                    running = true;
                    idle = false;
                    lastKey = key;
                    soundStarted = false;
                } else if (key == -3) {
                    running = true;
                    idle = false;
                    lastKey = key;
                    soundStarted = false;
                }
            }
            // The pause key toggles through pauseToggle, and timerTask.scrolling follows so the
            // scroll task stops while paused.
            if (key == -6) {
                pauseToggle++;
                if (pauseToggle == 1) {
                    paused = true;
                    timerTask.scrolling = false;
                } else if (pauseToggle == 2) {
                    paused = false;
                    pauseToggle = 0;
                    timerTask.scrolling = true;
                }
            } else if (key == -7) {
                midlet.callMainCanvas();
                midlet.canvas.state = 0;
            }
        } else if (state == menuState) {
            // Left and right move the menu selection, clamped to the three buttons 0 to 2.
            if (key == -3) {
                if (menuSelection > 0) {
                    menuSelection--;
                }
            } else if (key == -4) {
                if (menuSelection < 2) {
                    menuSelection++;
                }
            } else if (key == -5) {
                // Button 0 returns to the main canvas, button 1 starts a run, and button 2 opens
                // the leaderboard.
                if (menuSelection == 0) {
                    midlet.canvas.state = 0;
                    midlet.callMainCanvas();
                } else if (menuSelection == 1) {
                    state = 0;
                } else if (menuSelection == 2) {
                    // A stored user name leads straight to loading and showing the board. An empty
                    // one asks for a name first.
                    userName = Prefs.get("User");                
                    System.out.println("UserValue" + userName);
                    if (userName.length() > 0) {
                        leaderBoard.showLoading();
                        leaderBoard.boardItem.init();
                        leaderBoard.boardItem.start();
                        leaderBoard.showBoard();
                    } else {
                        leaderBoard.showNameForm();
                    }
                }
            }
        }
        // Every key is passed to the engine after the canvas has handled it.
        engine.keyPressed(key);
    }
    /**
     * Loads and scales every image once. Menu and title images are shrunk further only on screens
     * narrower than 240px.
     */
    private void loadImages() {
        try {
            roadBgImage = Image.createImage("/res/game/bg/bgRoad.png");
            for (int i = 0; i < 4; i++) {
                // Each background frame is scaled to the full screen so it can be drawn at (0,0)
                // with no offset.
                bgImages[i] = Image.createImage("/res/game/bg/" + i + ".png");
                bgImages[i] = ImageUtil.scaleImage(bgImages[i], screenWidth, screenHeight);
                titleImages[i] = Image.createImage("/res/game/" + i + ".png");
            }
            for (int j = 0; j < 3; j++) {
                menuImages[j] = Image.createImage("/res/menu/" + j + ".png");
                if (screenWidth < 240) {
                    menuImages[j] = ImageUtil.scaleImage(menuImages[j], screenWidth * 25 / 100, screenHeight * 13 / 100);
                }
            }
            selectImage = Image.createImage("/res/menu/select.png");
            roadImage = Image.createImage("/res/game/bg/road.png");
            startRunImage = Image.createImage("/res/game/bg/startRun.png");
            pausedImage = Image.createImage("/res/menu/paused.png");
            resumeImage = Image.createImage("/res/menu/resume.png");
            exitImage = Image.createImage("/res/menu/exit.png");
            pausedBgImage = Image.createImage("/res/menu/pausedImg.png");
            helpImage = Image.createImage("/res/menu/help.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        helpImage = ImageUtil.scaleImage(helpImage, screenWidth, screenHeight);
        // Lane tiles take 21% of the width and a quarter of the height: a 176x208 screen gives
        // 36x52.
        roadImage = ImageUtil.scaleImage(roadImage, screenWidth * 21 / 100, screenHeight * 25 / 100);
        startRunImage = ImageUtil.scaleImage(startRunImage, screenWidth * 21 / 100, screenHeight * 24 / 100);
        roadBgImage = ImageUtil.scaleImage(roadBgImage, screenWidth * 21 / 100, screenHeight);
        if (screenWidth < 240) {
            titleImages[0] = ImageUtil.scaleImage(titleImages[0], screenWidth * 43 / 100, screenHeight * 15 / 100);
            titleImages[1] = ImageUtil.scaleImage(titleImages[1], screenWidth * 39 / 100, screenHeight * 3 / 100);
            titleImages[2] = ImageUtil.scaleImage(titleImages[2], screenWidth * 40 / 100, screenHeight * 10 / 100);
            titleImages[3] = ImageUtil.scaleImage(titleImages[3], screenWidth * 21 / 100, screenHeight * 3 / 100);
            selectImage = ImageUtil.scaleImage(selectImage, screenWidth * 12 / 100, (screenHeight << 3) / 100);
            pausedBgImage = ImageUtil.scaleImage(pausedBgImage, screenWidth * 46 / 100, screenHeight * 13 / 100);
        }
    }
    /**
     * bgImages[0] is the base layer. Frames 1 and 2 overlay it for 7 paints each (bgOffset counts
     * 0 to 6), and frame 3 shows for one paint before the cycle restarts at 1.
     */
    private void drawBackground(Graphics graphics) {
        graphics.drawImage(bgImages[0], 0, 0, 0);
        graphics.drawImage(bgImages[bgFrame], 0, 0, 0);
        if (bgFrame >= 3) {
            bgFrame = 1;
        } else {
            if (bgOffset > 5) {
                bgFrame++;
                bgOffset = 0;
            } else {
                bgOffset++;
            }
        }
        if (state == 0) {
            graphics.drawImage(roadBgImage, screenWidth / 2 - roadBgImage.getWidth() / 2, 0, 0);
            // Five lane tiles are drawn at obstacles.laneY. Lane 4 shows the start tile until the
            // first steering key clears idle.
            for (int i = 0; i < 5; i++) {
                if (idle && i == 4) {
                    graphics.drawImage(startRunImage, screenWidth / 2 - roadImage.getWidth() / 2, obstacles.laneY[i], 0);
                } else {
                    graphics.drawImage(roadImage, screenWidth / 2 - roadImage.getWidth() / 2, obstacles.laneY[i], 0);
                }
            }
            // The exit icon is drawn in the top-right corner, which is the box pointerPressed maps
            // to key -7.
            graphics.drawImage(exitImage, screenWidth - exitImage.getWidth(), 0, 0);
        }
    }
    // Hit State Management
    private boolean hitFlag;
    /**
     * Limits the hit sound to one per steering key: set when the sound thread starts and cleared
     * in keyPressed.
     */
    private boolean soundStarted;
    /**
     * Lane 0 to 4 of the most recent stand hit.
     */
    int hitIndex;
    
    /**
     * Puts the run back to its start: falling is cleared, obstacles and player are reset, hidden
     * sprites are shown again and the rotation is cleared.
     */
    public final void resetGame() {
        obstacles.falling = false;
        obstacles.reset();
        player.resetPosition();
        running = false;
        player.sprites[player.side][1].setVisible(true);
        fallAngle = 0;
        hitCounter -= 10;
        player.frozen = false;
        player.sprites[1][1].setVisible(true);
        // The stored high score and the current score are truncated to whole numbers.
        midlet.mainGame.highScore = (int) loadHighScore();
        midlet.mainGame.lastScore = (int) midlet.mainGame.score;
        // Must come before score is zeroed, because saveScore compares the current score with the
        // stored one.
        saveScore(); // Save highest score on game reset/miss
        score = 0.0;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // BACK leaves for the main canvas only from the menu. During a run or the dialog it is
        // ignored.
        if (command == backCommand && state == menuState) {
            midlet.callMainCanvas();
            midlet.canvas.state = 0;
        }
    }
    /**
     * Called from paint when the loading dialog is done. Only a pending menuState changes the
     * mode, and any pending value is then cleared to -1.
     */
    public final void resolvePending() {
        if (pendingState == menuState) {
            state = menuState;
        }
        pendingState = -1;
            
    }
    /**
     * Asks for a repaint, and paint does all the drawing and game updates.
     */
    public final void refresh() {
        repaint();
    }

}
