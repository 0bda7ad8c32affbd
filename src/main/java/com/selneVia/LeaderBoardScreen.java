/*
 * Draws the leaderboard on a canvas and runs the name form that can come before it. OK on the form
 * checks the name with Player2.requireNonEmpty, stores it under the "User" key, then calls the
 * board item's init and start on the same thread before showing the board; a refused name brings
 * up an error alert over the form. The board's lines are copied from the item only in showBoard,
 * while paint reads the item's message afresh each time. Any other command, any key and any tap go
 * back to the main menu.
 */
package com.selneVia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import unnamed.EnumerationUtil;
import unnamed.GameException;
import unnamed.Player2;
import unnamed.Prefs;

/**
 * Shows the leaderboard, or the form that asks for the user's name first. A key, a tap or BACK
 * leaves the board for the main menu.
 */
public final class LeaderBoardScreen extends Canvas implements CommandListener
{
    private final PierRunMidlet midlet;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Public so the tests can read the fetched lines and the error message straight from the item.
     */
    public LeaderBoardItem boardItem;
    /**
     * The board's lines, null for no scores; loading is true while the board is being fetched.
     */
    private String[] lines;
    private boolean loading;
    /**
     * One BACK command serves both the canvas and the name form; commandAction tells only OK
     * apart, so BACK on either screen leaves.
     */
    private final Command backCommand;
    private final Command okCommand;
    private TextBox nameForm;

    /**
     * w and h size the background fill and set the wrap width of the message, which is w minus a
     * 10 px margin on each side.
     */
    public LeaderBoardScreen(final int w, final int h, final PierRunMidlet midlet)
    {
        super();
        this.screenWidth = w;
        this.screenHeight = h;
        this.midlet = midlet;
        this.boardItem = new LeaderBoardItem();
        this.backCommand = new Command("Back", Command.BACK, 1);
        this.okCommand = new Command("OK", Command.OK, 1);
        super.addCommand(this.backCommand);
        super.setCommandListener(this);
    }

    public final void showLoading()
    {
        // Set before the canvas is shown, so its first paint shows "Loading..." and not lines from
        // an earlier fetch.
        this.loading = true;
        Display.getDisplay(this.midlet).setCurrent(this);
        this.repaint();
    }

    public final void showBoard()
    {
        this.loading = false;
        // toStringArray gives null when the item has no ranked entries, which paint shows as "No
        // scores yet".
        this.lines = EnumerationUtil.toStringArray(this.boardItem);
        Display.getDisplay(this.midlet).setCurrent(this);
        this.repaint();
    }

    public final void showNameForm()
    {
        // A new empty box on each call, up to 20 characters of any input; it gets this screen as
        // its listener, so its OK and Back reach commandAction.
        this.nameForm = new TextBox("Your name", "", 20, TextField.ANY);
        this.nameForm.addCommand(this.okCommand);
        this.nameForm.addCommand(this.backCommand);
        this.nameForm.setCommandListener(this);
        Display.getDisplay(this.midlet).setCurrent(this.nameForm);
    }

    protected final void paint(final Graphics g)
    {
        g.setColor(0x009df4);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(0xffffff);
        final int lineHeight = g.getFont().getHeight();
        g.drawString("Leaderboard", this.screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
        // The list starts 10 px plus two font heights down, below the title drawn at y = 5, and
        // each row is one font height apart.
        int y = 10 + lineHeight * 2;
        if (this.loading)
        {
            g.drawString("Loading...", 10, y, 0);
            // Returning here skips the message, so an error from an earlier fetch stays hidden
            // while loading.
            return;
        }
        if (this.lines == null)
        {
            g.drawString("No scores yet", 10, y, 0);
            y += lineHeight;
        }
        else
        {
            for (int i = 0; i < this.lines.length; ++i, y += lineHeight)
            {
                g.drawString(this.lines[i], 10, y, 0);
            }
        }
        // The message is wrapped at spaces to the screen's width.
        String message = this.boardItem.message;
        // One blank row between the last list row and the message.
        y += lineHeight;
        while (message != null)
        {
            int end = message.length();
            // end steps back from space to space while the text before it is wider than the screen
            // less 20 px; a first word that is too wide on its own has no space before it, so it
            // is drawn whole and overflows.
            while (g.getFont().stringWidth(message.substring(0, end)) > this.screenWidth - 20 && message.lastIndexOf(' ', end - 1) > 0)
            {
                end = message.lastIndexOf(' ', end - 1);
            }
            g.drawString(message.substring(0, end), 10, y, 0);
            y += lineHeight;
            // The space at end is skipped; when the whole rest fits, end equals its length and the
            // loop stops. "Server error 500" on a 240 px screen fits on one row.
            message = end < message.length() ? message.substring(end + 1) : null;
        }
    }

    protected final void keyPressed(final int key)
    {
        // Any key leaves, including on the loading screen.
        this.leave();
    }

    protected final void pointerPressed(final int x, final int y)
    {
        this.leave();
    }

    public final void commandAction(final Command command, final Displayable displayable)
    {
        if (command != this.okCommand)
        {
            this.leave();
            return;
        }
        // OK is added only to the name form, so nameForm is set whenever this runs.
        final String name = this.nameForm.getString();
        try
        {
            Player2.requireNonEmpty(name, "User Name");
        }
        catch (final GameException ex)
        {
            // The alert returns to the same form, so the typed name is kept for another try.
            Display.getDisplay(this.midlet).setCurrent(new Alert("Leaderboard", ex.getMessage(), null, AlertType.ERROR), this.nameForm);
            return;
        }
        // Stored first because init reads the name back from Prefs.
        Prefs.put("User", name);
        this.showLoading();
        this.boardItem.init();
        // start submits and then loads; each catches GameException into the item's message, so a
        // failed request still leads to showBoard.
        this.boardItem.start();
        this.showBoard();
    }

    /**
     * Back to the main menu, as the run's exit does.
     */
    private void leave()
    {
        // Resets the menu's state to 0, as Phone.home also does for the plain main menu.
        this.midlet.callMainCanvas();
        this.midlet.canvas.state = 0;
    }
}
