package com.selneVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.Category;
import unnamed.CategoryItem;
import unnamed.GameException;
import unnamed.Player2;
import unnamed.Prefs;
import unnamed.RecordSource;
import unnamed.RunCanvas;

/**
 * The leaderboard's client: submits the user's name and high score and fetches the best scores.
 * The server's address is the leaderboard.url property, by default the stand-in on this machine.
 * Errors are kept in message for the screen, since these run from paint and key handlers.
 */
public final class LeaderBoardItem implements RecordSource
{
    private static final String SALT = "PierRun";
    public String userName;
    public double score;
    Vector entries = new Vector();
    Vector rankEntries = new Vector();
    int totalCount;
    public String message;

    /**
     * Reads the stored user name and high score, as the main menu does before it submits.
     */
    public final void init()
    {
        this.userName = Prefs.get("User");
        this.score = RunCanvas.loadHighScore();
    }

    public final void start()
    {
        this.submitScore();
        this.loadScores();
    }

    /**
     * Sends "name", "score" and their signature "sig" as key=value lines.
     */
    public final void submitScore()
    {
        this.message = null;
        try
        {
            Player2.requireNonEmpty(this.userName, "User Name");
            final Hashtable params = new Hashtable();
            params.put("name", this.userName);
            params.put("score", String.valueOf((long) this.score));
            final String sig = Player2.combineWithTable(SALT, params);
            request("/submit", "name=" + this.userName + "\nscore=" + params.get("score") + "\nsig=" + sig + "\n");
        }
        catch (final GameException ex)
        {
            this.message = ex.getMessage();
        }
    }

    /**
     * Fetches the scores, best first, one "name TAB score" line each, and ranks the first ten.
     */
    public final void loadScores()
    {
        try
        {
            final String text = request("/scores", null);
            final Category category = new Category();
            category.name = "scores";
            int start = 0;
            int end;
            while ((end = text.indexOf('\n', start)) >= 0)
            {
                final String line = text.substring(start, end);
                final int tab = line.indexOf('\t');
                if (tab > 0)
                {
                    final CategoryItem item = new CategoryItem(category);
                    item.label = line.substring(0, tab);
                    item.score = Double.valueOf(line.substring(tab + 1));
                }
                start = end + 1;
            }
            this.entries = category.entries;
            this.totalCount = Math.min(this.entries.size(), 10);
            this.rankEntries.removeAllElements();
            new ElementCopyTask(this).run();
        }
        catch (final GameException ex)
        {
            this.message = ex.getMessage();
        }
    }

    public final int numRecords()
    {
        return this.rankEntries.size();
    }

    /**
     * The ranked entries as display lines: rank, name, score.
     */
    public final Enumeration enumerate()
    {
        final Vector lines = new Vector();
        for (int i = 0; i < this.rankEntries.size(); ++i)
        {
            final CategoryItem item = (CategoryItem) this.rankEntries.elementAt(i);
            lines.addElement((i + 1) + ". " + item.label + "  " + item.score.longValue());
        }
        return lines.elements();
    }

    /**
     * Sends body by POST, or GETs when it is null, and returns the answer's text.
     */
    private static String request(final String path, final String body)
    {
        String url = System.getProperty("leaderboard.url");
        if (url == null)
        {
            url = "http://localhost:8085";
        }
        HttpConnection connection = null;
        try
        {
            connection = (HttpConnection) Connector.open(url + path);
            if (body != null)
            {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                final OutputStream out = connection.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpConnection.HTTP_OK)
            {
                throw new GameException("Server error " + connection.getResponseCode());
            }
            final InputStream in = connection.openInputStream();
            final ByteArrayOutputStream text = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1)
            {
                text.write(b);
            }
            in.close();
            return new String(text.toByteArray(), "UTF-8");
        }
        catch (final IOException ex)
        {
            throw new GameException(ex);
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (final IOException ex)
                {
                }
            }
        }
    }
}
