/*
 * Draws and drives the start menu as a full-screen canvas whose state field picks the view: 0 is
 * the button menu, and the other values give a backdrop, a help image, a three-page player-sprite
 * shop or a confirmation dialog painted by the shared GameEngine. The constructor loads and scales
 * the images, fixes the button positions and schedules a timer task every 50 ms. pointerPressed
 * turns touches into the key codes that keyPressed handles, and both pass the event on to the
 * engine. Items 2, 4 and 5 store a pendingAction and open the dialog; once paintDialog returns
 * false, paint calls applyPendingAction to show the leaderboard, shop or help.
 */
package com.selneVia;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.EngineListener;
import smapps.GameEngine;

import unnamed.ImageUtil;
import unnamed.Player2;
import unnamed.Prefs;
import unnamed.RunCanvas;
import unnamed.ScrollTimerTask;

public final class MainMenuCanvas extends Canvas implements CommandListener, EngineListener
{
    private PierRunMidlet midlet;
    private Image mutedIcon;
    private Image[] menuFrames;
    private Image[] menuBackgrounds;
    private Image[] menuButtons;
    private Image titleImage;
    private Image lowerBackground;
    private Image upperBackground;
    private Image[] playerSprites;
    private Image leftArrow;
    private Image rightArrow;
    private Image unlockImage;
    /**
     * 0 is the main menu, and 1 to 4 match the state* fields set in the constructor; paint,
     * pointerPressed and keyPressed all branch on this value.
     */
    public int state;
    /**
     * stateBackdrop paints only the backdrop and back button, stateImage adds the help image,
     * stateShop the sprite pages and stateConfirm the engine dialog.
     */
    private int stateBackdrop;
    private int stateImage;
    private int stateShop;
    private int stateConfirm;
    int screenWidth;
    int screenHeight;
    private int[] buttonX;
    private int[] buttonY;
    private Timer timer;
    private ScrollTimerTask timerTask;
    /**
     * Upper bound for selectedItem when moving right; 6 matches the six menu buttons drawn from
     * menuButtons[1] to menuButtons[6].
     */
    private int lastMenuItem;
    public Font font;
    /**
     * 0 to 2: picks which playerSprites image the menu and shop draw, and becomes the player
     * variant in startSelectedLevel.
     */
    private int shopPage;
    private int unlockCostA;
    private int unlockCostB;
    public LeaderBoardScreen leaderBoard;
    private Command backCommand;
    private GameEngine engine;
    public boolean pointerEvents;
    /**
     * 1 to 6, the index into menuButtons of the highlighted item; pointerPressed sets it to the
     * tapped button before activating it.
     */
    private int selectedItem;
    /**
     * Counts presses of the pound key so that presses alternate the sound off and on.
     */
    private int toggleCount;
    public boolean soundOn;
    /**
     * 0 to 3; frames 0 to 2 draw that menuFrames overlay in paint, and frame 3 draws none.
     */
    private int animFrame;
    private int animTicks;
    /**
     * Both pages start locked and are unlocked only in applyPendingAction; nothing in this class
     * locks them again.
     */
    private boolean page1Locked;
    private boolean page2Locked;
    /**
     * -1 means nothing is pending; 1 leaderboard, 2 shop and 3 help are run by applyPendingAction
     * after the dialog.
     */
    private int pendingAction;

    public MainMenuCanvas(PierRunMidlet midlet)
    {
        super();
        this.lastMenuItem = 6;
        this.shopPage = 0;
        this.selectedItem = 1;
        this.soundOn = true;
        this.page1Locked = true;
        this.page2Locked = true;
        this.pendingAction = -1;
        this.stateBackdrop = 1;
        this.stateImage = 2;
        this.stateShop = 3;
        this.stateConfirm = 4;
        // Full-screen mode is set before reading getWidth and getHeight so that the stored size
        // covers the whole display that every layout below scales against.
        super.setFullScreenMode(true);
        this.midlet = midlet;
        this.screenWidth = super.getWidth();
        this.screenHeight = super.getHeight();
        this.menuButtons = new Image[8];
        this.menuFrames = new Image[3];
        this.menuBackgrounds = new Image[3];
        this.playerSprites = new Image[3];
        // This canvas is passed both as the canvas the engine draws on and as its EngineListener.
        this.engine = GameEngine.getInstance(midlet, this.screenWidth, this.screenHeight, this, this, PierRunMidlet.isRFWP);
        this.pointerEvents = super.hasPointerEvents();
        int i = 0;
        try
        {
            // The muted icon is loaded once but rescaled inside the button loop on narrow screens,
            // each time to the same target. Example at 128x160: 32x20, from 128*25/100 and
            // 160*13/100 = 20.8 cut to 20.
            this.mutedIcon = Image.createImage("/res/menu/8.png");
            while (i < 8)
            {
                this.menuButtons[i] = Image.createImage("/res/menu/" + i + ".png");
                // Only screens narrower than 240 pixels shrink the buttons; wider screens keep the
                // images at their file size.
                if (this.screenWidth < 240)
                {
                    this.menuButtons[i] = ImageUtil.scaleImage(this.menuButtons[i], this.screenWidth * 25 / 100, this.screenHeight * 13 / 100);
                    this.mutedIcon = ImageUtil.scaleImage(this.mutedIcon, this.screenWidth * 25 / 100, this.screenHeight * 13 / 100);
                }
                ++i;
            }
            i = 0;
            while (i < 3)
            {
                this.menuFrames[i] = Image.createImage("/res/menu/b" + i + ".png");
                this.menuBackgrounds[i] = Image.createImage("/res/menu/bg" + i + ".png");
                this.playerSprites[i] = Image.createImage("/res/game/player/player_" + i + "_0.png");
                // The animated overlay frames are stretched to the full screen at every size,
                // because paint draws them at 0,0 over the first background.
                this.menuFrames[i] = ImageUtil.scaleImage(this.menuFrames[i], this.screenWidth, this.screenHeight);
                if (this.screenWidth < 240)
                {
                    this.playerSprites[i] = ImageUtil.scaleImage(this.playerSprites[i], this.screenWidth * 25 / 100, this.screenHeight * 20 / 100);
                }
                ++i;
            }
            this.lowerBackground = Image.createImage("/res/menu/bglower.png");
            this.upperBackground = Image.createImage("/res/menu/bgupper.png");
            this.titleImage = Image.createImage("/res/menu/title.png");
            this.leftArrow = Image.createImage("/res/game/left.png");
            this.rightArrow = Image.createImage("/res/game/right.png");
            this.unlockImage = Image.createImage("/res/game/unlock.png");
            // Top and bottom strips span the width and are 7% of the height; at 240x320 that is
            // 320*7/100 = 22 pixels.
            this.lowerBackground = ImageUtil.scaleImage(this.lowerBackground, this.screenWidth, this.screenHeight * 7 / 100);
            this.upperBackground = ImageUtil.scaleImage(this.upperBackground, this.screenWidth, this.screenHeight * 7 / 100);
            if (this.screenWidth < 240)
            {
                this.titleImage = ImageUtil.scaleImage(this.titleImage, this.screenWidth * 67 / 100, this.screenHeight * 25 / 100);
            }
            // Both arrows get the same size, 13% by 8%, which at 240x320 gives 31x25;
            // pointerPressed relies on this by testing both arrows with rightArrow's size.
            this.leftArrow = ImageUtil.scaleImage(this.leftArrow, this.screenWidth * 13 / 100, this.screenHeight * 8 / 100);
            this.rightArrow = ImageUtil.scaleImage(this.rightArrow, this.screenWidth * 13 / 100, this.screenHeight * 8 / 100);
            // At 240x320 the unlock banner becomes 105x12 and the menu panel below becomes
            // 182x140.
            this.unlockImage = ImageUtil.scaleImage(this.unlockImage, this.screenWidth * 44 / 100, this.screenHeight * 4 / 100);
            this.menuBackgrounds[0] = ImageUtil.scaleImage(this.menuBackgrounds[0], this.screenWidth, this.screenHeight);
            this.menuBackgrounds[1] = ImageUtil.scaleImage(this.menuBackgrounds[1], this.screenWidth, this.screenHeight);
            this.menuBackgrounds[2] = ImageUtil.scaleImage(this.menuBackgrounds[2], this.screenWidth * 76 / 100, this.screenHeight * 44 / 100);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (PierRunMidlet.isNokiaAsha501())
        {
            // On this device the command replaces the on-screen back button, which paint and
            // pointerPressed leave out.
            super.addCommand(this.backCommand = new Command("BACK", Command.BACK, 1));
            super.setCommandListener(this);
        }
        // High-score thresholds that applyPendingAction compares to open shop pages 1 and 2.
        this.unlockCostA = 200;
        this.unlockCostB = 400;
        // Only a width of exactly 128 gets the small font; every other width uses the large one.
        if (this.screenWidth == 128)
        {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
        else
        {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        }
        // Index i-1 holds the position of menu button i (1..6), and index 6 holds the sound
        // toggle. If an image failed to load above, the catch prints the error and leaves it
        // null, and this line throws. Example at 240x320: rows at y 144, 208 and 256, and the
        // toggle at 10,19.
        this.buttonX = new int[] { this.titleImage.getWidth() / 4, this.titleImage.getWidth() + 10, this.menuButtons[1].getWidth() * 3, this.screenWidth / 2 + this.screenWidth / 10, this.screenWidth / 4, this.titleImage.getWidth() / 8, 10 };
        this.buttonY = new int[] { this.screenHeight * 45 / 100, this.screenHeight * 45 / 100, this.screenHeight * 65 / 100, this.screenHeight * 80 / 100, this.screenHeight * 80 / 100, this.screenHeight * 65 / 100, this.screenHeight * 6 / 100 };
        new Player2(this.screenWidth, this.screenHeight, midlet);
        // Reused by applyPendingAction for score submission and display.
        this.leaderBoard = new LeaderBoardScreen(this.screenWidth, this.screenHeight, midlet);
        // In the constructor timer is still null, so the task is scheduled here to run at once and
        // then every 50 ms on the Timer's own thread.
        if (this.timer == null)
        {
            this.timer = new Timer();
            this.timerTask = new ScrollTimerTask(this.midlet);
            this.timer.schedule(this.timerTask, 0L, 50L);
        }
    }

    protected final void paint(final Graphics graphics)
    {
        // The engine is pointed back at this canvas on every paint, and its overlay is hidden,
        // before anything is drawn.
        this.engine.setCanvas(this);
        this.engine.setOverlayVisible(false);
        // The confirm state skips these layers. Draw order sets the stacking: background 0, then
        // the animated frame, background 1, the top strip, and the bottom strip aligned to the
        // screen's lower edge.
        if (this.state == this.stateBackdrop || this.state == this.stateShop || this.state == this.stateImage || this.state == 0)
        {
            graphics.drawImage(this.menuBackgrounds[0], 0, 0, 0);
            if (this.animFrame != 3)
            {
                graphics.drawImage(this.menuFrames[this.animFrame], 0, 0, 0);
            }
            graphics.drawImage(this.menuBackgrounds[1], 0, 0, 0);
            graphics.drawImage(this.upperBackground, 0, 0, 0);
            graphics.drawImage(this.lowerBackground, 0, this.screenHeight - this.lowerBackground.getHeight(), 0);
            if (this.state == 0)
            {
                // The title sits centred with its top at half its own height plus 5, and the menu
                // panel starts at mid-screen.
                graphics.drawImage(this.titleImage, this.screenWidth / 2 - this.titleImage.getWidth() / 2, this.titleImage.getHeight() / 2 + 5, 0);
                graphics.drawImage(this.menuBackgrounds[2], this.screenWidth / 2 - this.menuBackgrounds[2].getWidth() / 2, this.screenHeight / 2, 0);
            }
        }
        if (this.state == 0)
        {
            for (int i = 1; i < 7; ++i)
            {
                graphics.drawImage(this.menuButtons[i], this.buttonX[i - 1] - 10, this.buttonY[i - 1], 0);
                // The highlight marker is drawn only on devices without pointer events, where keys
                // move selectedItem.
                if (i == this.selectedItem && !this.pointerEvents)
                {
                    graphics.drawImage(this.midlet.mainGame.selectImage, this.buttonX[i - 1] + 5, this.buttonY[i - 1] + 10, 0);
                }
            }
            // The sprite of the current shop page is centred using sprite 0's width. Its top sits
            // at buttonY[0] plus half of button 0's height plus 3% of the height; at 240x320 that
            // is 144 + 9 + half that height.
            graphics.drawImage(this.playerSprites[this.shopPage], this.screenWidth / 2 - this.playerSprites[0].getWidth() / 2, this.buttonY[0] + this.menuButtons[0].getHeight() / 2 + this.screenHeight * 3 / 100, 0);
            // The engine draws over the menu and is then told to hide its dialog; the sound icon
            // is drawn last so that it stays on top.
            this.engine.paint(graphics, 0, 0);
            this.engine.setDialogVisible(false);
            if (this.soundOn)
            {
                graphics.drawImage(this.menuButtons[7], this.buttonX[6], this.buttonY[6], 0);
            }
            else
            {
                graphics.drawImage(this.mutedIcon, this.buttonX[6], this.buttonY[6], 0);
            }
        }
        else if (this.state != this.stateBackdrop)
        {
            if (this.state == this.stateImage)
            {
                this.engine.setDialogVisible(false);
                // The help screen is a single full-screen image taken from the game canvas, with
                // the engine drawn over it.
                graphics.drawImage(this.midlet.mainGame.helpImage, 0, 0, 0);
                this.engine.paint(graphics, 0, 0);
            }
            else if (this.state == this.stateShop)
            {
                this.engine.paint(graphics, 0, 0);
                this.engine.setDialogVisible(false);
                graphics.setFont(this.font);
                // In the shop the chosen sprite is placed half its own height below mid-screen,
                // under the text drawn at mid-screen.
                graphics.drawImage(this.playerSprites[this.shopPage], this.screenWidth / 2 - this.playerSprites[0].getWidth() / 2, this.screenHeight / 2 + this.playerSprites[0].getHeight() / 2, 0);
                graphics.setColor(255, 255, 255);
                // Page 0 is always available and has only a right arrow, because it is the first
                // page.
                if (this.shopPage == 0)
                {
                    graphics.drawImage(this.titleImage, this.screenWidth / 2 - this.titleImage.getWidth() / 2, this.screenHeight / 4 - this.titleImage.getHeight() / 2, 0);
                    graphics.drawString("Available", this.screenWidth / 2 - this.screenWidth * 16 / 100, this.screenHeight / 2, 0);
                    graphics.drawImage(this.rightArrow, this.screenWidth - this.rightArrow.getWidth(), this.screenHeight / 2 - this.rightArrow.getHeight() / 2, 0);
                }
                else if (this.shopPage == 1)
                {
                    // The locked view shows unlockCostA next to the current high score.
                    if (this.page1Locked)
                    {
                        graphics.drawImage(this.midlet.mainGame.titleImages[1], this.screenWidth / 2 - this.midlet.mainGame.titleImages[1].getWidth() / 2, this.screenHeight * 13 / 100, 0);
                        graphics.drawImage(this.midlet.mainGame.titleImages[2], this.screenWidth / 2 - this.midlet.mainGame.titleImages[2].getWidth() / 2, this.screenHeight * 13 / 100 + this.midlet.mainGame.titleImages[1].getHeight() + this.screenHeight * 5 / 100, 0);
                        graphics.drawImage(this.unlockImage, this.screenWidth / 2 - this.unlockImage.getWidth() / 2, this.screenHeight * 25 / 100 + this.unlockImage.getHeight() + this.screenHeight * 5 / 100, 0);
                        graphics.drawImage(this.midlet.mainGame.titleImages[2], this.screenWidth / 2 - this.midlet.mainGame.titleImages[1].getWidth() / 2, this.screenHeight / 2 - (this.screenHeight * 5 / 100 + this.midlet.mainGame.titleImages[1].getHeight()), 0);
                        graphics.drawString("Locked", this.screenWidth / 2 - this.screenWidth * 8 / 100, this.screenHeight / 2 + this.playerSprites[0].getHeight(), 0);
                        // The locked page shows the unlock cost just above mid-screen and the
                        // current high score under the first title image.
                        graphics.drawString(this.unlockCostA + "", this.screenWidth / 2 - this.screenWidth * 10 / 100, this.screenHeight / 2 - (this.screenHeight * 5 / 100 + this.midlet.mainGame.titleImages[1].getHeight()), 0);
                        graphics.drawString((int) this.midlet.mainGame.highScore + "", this.screenWidth / 2 - this.screenWidth * 10 / 100, this.screenHeight * 13 / 100 + this.midlet.mainGame.titleImages[1].getHeight() + this.screenHeight * 5 / 100, 0);
                    }
                    else
                    {
                        graphics.drawImage(this.titleImage, this.screenWidth / 2 - this.titleImage.getWidth() / 2, this.screenHeight / 4 - this.titleImage.getHeight() / 2, 0);
                        graphics.drawString("Available", this.screenWidth / 2 - this.screenWidth * 16 / 100, this.screenHeight / 2, 0);
                    }
                    // Page 1 draws both arrows, and page 2 only the left one, which matches
                    // keyPressed stopping paging at 2.
                    graphics.drawImage(this.leftArrow, 0, this.screenHeight / 2 - this.leftArrow.getHeight() / 2, 0);
                    graphics.drawImage(this.rightArrow, this.screenWidth - this.rightArrow.getWidth(), this.screenHeight / 2 - this.rightArrow.getHeight() / 2, 0);
                }
                else if (this.shopPage == 2)
                {
                    if (this.page2Locked)
                    {
                        graphics.drawImage(this.midlet.mainGame.titleImages[1], this.screenWidth / 2 - this.midlet.mainGame.titleImages[1].getWidth() / 2, this.screenHeight * 13 / 100, 0);
                        graphics.drawImage(this.midlet.mainGame.titleImages[2], this.screenWidth / 2 - this.midlet.mainGame.titleImages[2].getWidth() / 2, this.screenHeight * 13 / 100 + this.midlet.mainGame.titleImages[1].getHeight() + this.screenHeight * 5 / 100, 0);
                        graphics.drawImage(this.unlockImage, this.screenWidth / 2 - this.unlockImage.getWidth() / 2, this.screenHeight * 25 / 100 + this.unlockImage.getHeight() + this.screenHeight * 5 / 100, 0);
                        graphics.drawImage(this.midlet.mainGame.titleImages[2], this.screenWidth / 2 - this.midlet.mainGame.titleImages[1].getWidth() / 2, this.screenHeight / 2 - (this.screenHeight * 5 / 100 + this.midlet.mainGame.titleImages[1].getHeight()), 0);
                        graphics.drawString("Locked", this.screenWidth / 2 - this.screenWidth * 8 / 100, this.screenHeight / 2 + this.playerSprites[0].getHeight(), 0);
                        graphics.drawString(this.unlockCostB + "", this.screenWidth / 2 - this.screenWidth * 10 / 100, this.screenHeight / 2 - (this.screenHeight * 5 / 100 + this.midlet.mainGame.titleImages[1].getHeight()), 0);
                        graphics.drawString((int) this.midlet.mainGame.highScore + "", this.screenWidth / 2 - this.screenWidth * 10 / 100, this.screenHeight * 13 / 100 + this.midlet.mainGame.titleImages[1].getHeight() + this.screenHeight * 5 / 100, 0);
                    }
                    else
                    {
                        graphics.drawImage(this.titleImage, this.screenWidth / 2 - this.titleImage.getWidth() / 2, this.screenHeight / 4 - this.titleImage.getHeight() / 2, 0);
                        graphics.drawString("Available", this.screenWidth / 2 - this.screenWidth * 16 / 100, this.screenHeight / 2, 0);
                    }
                    graphics.drawImage(this.leftArrow, 0, this.screenHeight / 2 - this.leftArrow.getHeight() / 2, 0);
                }
                // The select button is centred at the bottom; halving and then shifting left by
                // one rounds an odd height down to even, so a 41-pixel button gets y = height -
                // 40.
                graphics.drawImage(this.menuButtons[1], this.screenWidth / 2 - this.menuButtons[1].getWidth() / 2, this.screenHeight - (this.menuButtons[1].getHeight() / 2 << 1), 0);
            }
            else if (this.state == this.stateConfirm)
            {
                // The confirm view hands the whole drawing to the engine's dialog. When
                // paintDialog returns false, the pending action runs inside this paint call, and
                // any state it sets is drawn on a later repaint.
                this.engine.setBackgroundColor(-16736780);
                this.engine.setDialogVisible(true);
                if (!this.engine.paintDialog(graphics))
                {
                    this.applyPendingAction();
                }
            }
        }
        // The bottom-right back button appears in states 1 to 3, except on the device that has the
        // BACK command instead.
        if ((this.state == this.stateBackdrop || this.state == this.stateShop || this.state == this.stateImage) && !PierRunMidlet.isNokiaAsha501())
        {
            graphics.drawImage(this.menuButtons[0], this.screenWidth - this.menuButtons[0].getWidth(), this.screenHeight - this.menuButtons[0].getHeight(), 0);
        }
    }

    protected final void pointerPressed(final int x, final int y)
    {
        if (this.state == 0)
        {
            // A tap strictly inside a button's rectangle, using that button's own image size,
            // selects it and goes through keyPressed(-5), the same path as a key press.
            for (int i = 1; i < 7; ++i)
            {
                if (x > this.buttonX[i - 1] && x < this.buttonX[i - 1] + this.menuButtons[i].getWidth() && y > this.buttonY[i - 1] && y < this.buttonY[i - 1] + this.menuButtons[i].getHeight())
                {
                    this.selectedItem = i;
                    this.keyPressed(-5);
                }
            }
            // The sound toggle area runs from x 0 to the width of menuButtons[0], starting at
            // buttonY[6], and is handled like the pound key.
            if (x > 0 && x < this.menuButtons[0].getWidth() && y > this.buttonY[6] && y < this.buttonY[6] + this.menuButtons[0].getHeight())
            {
                this.keyPressed(Canvas.KEY_POUND);
            }
        }
        else if (this.state == this.stateShop)
        {
            // The arrow band is centred vertically with the arrow's height; its left edge zone
            // acts as -3 and its right edge zone as -4, the keys that page the shop.
            if (y > this.screenHeight / 2 - this.rightArrow.getHeight() / 2 && y < this.screenHeight / 2 + this.rightArrow.getHeight() / 2)
            {
                if (x > 0 && x < this.rightArrow.getWidth())
                {
                    this.keyPressed(-3);
                }
                else if (x > this.screenWidth - this.rightArrow.getWidth() && x < this.screenWidth)
                {
                    this.keyPressed(-4);
                }
            }
            else if (y > this.screenHeight - this.menuButtons[0].getHeight() && y < this.screenHeight && x > this.screenWidth / 2 - this.menuButtons[0].getWidth() / 2 && x < this.screenWidth / 2 + this.menuButtons[0].getWidth() / 2)
            {
                this.keyPressed(-5);
            }
        }
        // A tap on the bottom-right back button in states 1 to 3 is turned into -7, which returns
        // to the menu.
        if ((this.state == this.stateBackdrop || this.state == this.stateShop || this.state == this.stateImage) && x > this.screenWidth - this.menuButtons[0].getWidth() && x < this.screenWidth && y > this.screenHeight - this.menuButtons[0].getHeight() && y < this.screenHeight && !PierRunMidlet.isNokiaAsha501())
        {
            this.keyPressed(-7);
        }
        // The engine receives every tap after this canvas has handled it, whatever the state.
        this.engine.pointerPressed(x, y);
    }

    protected final void keyPressed(final int n)
    {
        // -1 and -2 move the engine's focus with different arguments, except in the confirm state,
        // where both send false,false.
        if (n == -1)
        {
            if (this.state != this.stateConfirm)
            {
                this.engine.moveFocus(true, false);
            }
            else
            {
                this.engine.moveFocus(false, false);
            }
        }
        if (n == -2)
        {
            if (this.state != this.stateConfirm)
            {
                this.engine.moveFocus(false, true);
            }
            else
            {
                this.engine.moveFocus(false, false);
            }
        }
        if (this.state == 0)
        {
            // The selection is clamped to 1..lastMenuItem, so -3 at item 1 or -4 at item 6 leaves
            // it unchanged.
            if (n == -3)
            {
                if (this.selectedItem > 1)
                {
                    --this.selectedItem;
                }
            }
            else if (n == -4)
            {
                if (this.selectedItem < this.lastMenuItem)
                {
                    ++this.selectedItem;
                }
            }
            else if (n == -5)
            {
                // Item 1 starts the game at once; unlike startSelectedLevel it neither sets the
                // player variant nor reloads the frames.
                if (this.selectedItem == 1)
                {
                    this.midlet.callGameCanvas();
                    this.midlet.mainGame.state = 0;
                }
                else if (this.selectedItem == 2)
                {
                    // Items 2, 4 and 5 do not act here: they record the action and show the
                    // dialog, and paint runs the action after paintDialog returns false.
                    this.pendingAction = 1;
                    this.state = this.stateConfirm;
                }
                else if (this.selectedItem == 3)
                {
                    // Item 3 hands a web page address to the midlet to open; the menu state does
                    // not change.
                    this.midlet.openUrl("http://publisher.example/moreApp/apps.html");
                }
                else if (this.selectedItem == 4)
                {
                    this.pendingAction = 2;
                    this.state = this.stateConfirm;
                }
                else if (this.selectedItem == 5)
                {
                    this.pendingAction = 3;
                    this.state = this.stateConfirm;
                }
                else if (this.selectedItem == 6)
                {
                    this.midlet.midStop();
                }
            }
            else if (n == Canvas.KEY_POUND)
            {
                // The count goes 1 (sound off), then 2 (sound on and reset to 0), so each press
                // flips the sound.
                ++this.toggleCount;
                if (this.toggleCount == 1)
                {
                    this.soundOn = false;
                }
                else if (this.toggleCount == 2)
                {
                    this.soundOn = true;
                    this.toggleCount = 0;
                }
            }
        }
        else if (this.state == this.stateShop)
        {
            // Paging is clamped to 0..2: -4 at page 2 and -3 at page 0 do nothing.
            if (n == -4)
            {
                if (this.shopPage == 0)
                {
                    this.shopPage = 1;
                }
                else if (this.shopPage == 1)
                {
                    this.shopPage = 2;
                }
            }
            else if (n == -3)
            {
                if (this.shopPage == 2)
                {
                    this.shopPage = 1;
                }
                else if (this.shopPage == 1)
                {
                    this.shopPage = 0;
                }
            }
            else if (n == -5)
            {
                // Select starts the game only on page 0 or on a page whose lock has been cleared;
                // on locked pages it is ignored.
                if (this.shopPage == 0)
                {
                    this.startSelectedLevel();
                }
                else if (this.shopPage == 1 && !this.page1Locked)
                {
                    this.startSelectedLevel();
                }
                else if (this.shopPage == 2 && !this.page2Locked)
                {
                    this.startSelectedLevel();
                }
            }
        }
        // -7 leaves states 1 to 3 for the menu; in the menu and in the confirm state it does not
        // change the state.
        if ((this.state == this.stateBackdrop || this.state == this.stateShop || this.state == this.stateImage) && n == -7)
        {
            this.state = 0;
        }
        // A repaint is requested on every key, and the engine sees the key only after this method
        // has changed the state.
        this.repaint();
        this.engine.keyPressed(n);
    }

    private void startSelectedLevel()
    {
        // The variant is set before the game canvas is shown and the frames are loaded, so the
        // frames match the chosen page.
        this.midlet.mainGame.player.variant = this.shopPage;
        this.midlet.callGameCanvas();
        try
        {
            this.midlet.mainGame.player.loadFrames();
        }
        catch (final IOException ex)
        {
            // If loading the frames fails, the error is only printed and the game state is still
            // set to 0.
            ex.printStackTrace();
        }
        this.midlet.mainGame.state = 0;
    }

    public final void advanceAnimation()
    {
        // Frames 0 to 2 each last 17 calls: ticks climb from 0 to 16, and the next call advances.
        // Frame 3, which draws no overlay, lasts one call before the cycle restarts.
        if (this.animFrame == 3)
        {
            this.animFrame = 0;
        }
        else if (this.animTicks > 15)
        {
            ++this.animFrame;
            this.animTicks = 0;
        }
        else
        {
            ++this.animTicks;
        }
        this.repaint();
    }

    public final void commandAction(final Command command, final Displayable displayable)
    {
        // The BACK command acts like -7 outside the menu, which does nothing in the confirm state,
        // and leaves the app from the menu itself.
        if (this.state != 0)
        {
            this.keyPressed(-7);
        }
        else
        {
            this.midlet.midStop();
        }
    }

    public final void applyPendingAction()
    {
        if (this.pendingAction == 1)
        {
            // The stored user name and saved high score are loaded into the board item, the score
            // is submitted, then scores are loaded and the board is shown. All of this runs in
            // this call and does not change state.
            this.leaderBoard.boardItem.userName = Prefs.get("User");
            this.leaderBoard.boardItem.score = RunCanvas.loadHighScore();
            this.leaderBoard.showLoading();
            this.leaderBoard.boardItem.submitScore();
            this.leaderBoard.boardItem.loadScores();

            this.leaderBoard.showBoard();
        }
        else if (this.pendingAction == 2)
        {
            this.state = this.stateShop;
            // Each page opens on its own threshold: a high score of 250 unlocks page 1 (200) but
            // not page 2 (400).
            if (this.midlet.mainGame.highScore >= this.unlockCostA)
            {
                this.page1Locked = false;
            }
            if (this.midlet.mainGame.highScore >= this.unlockCostB)
            {
                this.page2Locked = false;
            }
        }
        else if (this.pendingAction == 3)
        {
            this.state = this.stateImage;
        }
        // Clearing the action makes a repeated call do nothing until keyPressed sets a new one.
        this.pendingAction = -1;
    }

    public final void refresh()
    {
        // Lets other code ask for a repaint without changing any menu state.
        this.repaint();
    }
}
