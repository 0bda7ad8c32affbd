/*
 * Holds the player's frames, sprites and position, loading three scaled frames for the current
 * variant and building a DockScene for the same screen. resetPosition centres the player using the
 * width of the current state's frame. Two static helpers sit alongside. One builds a string from a
 * table's entries and passes it through a cipher keyed by a salt. The other rejects null, blank or
 * empty arguments.
 */
package unnamed;

import com.selneVia.PierRunMidlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Player2 {
	PierRunMidlet midlet;
	int screenWidth;
	int screenHeight;
	/**
	 * Indexed [variant][frame]; loadFrames fills only the row for the current variant.
	 */
	public Image[][] frames;
	Sprite[][] sprites;
	int state;
	int x;
	int y;
	boolean movingRight;
	boolean frozen;
	boolean movingLeft;
	DockScene obstacles;
	public int variant=0;
	static boolean soundOn;
	int animTick;
	int side;
	int counter;
	int animFrame;

	/**
	 * A frame load failure is printed, and the dock is still built afterwards.
	 */
	public Player2(int w, int h,PierRunMidlet midlet) {
		
		this.screenWidth = w;
		this.screenHeight = h;
		this.midlet=midlet;
		this.frames = new Image[4][3];
		try {
			this.loadFrames();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Built whether or not the frames loaded.
		this.obstacles = new DockScene(w, h,midlet);
	}
	
	
	
	
	/**
	 * Each frame is scaled to 21% by 13% of the screen, e.g. 50x41 on 240x320. Both sprite rows
	 * wrap the same three images, and calling this again after changing variant rebuilds them.
	 */
	public final void loadFrames() throws IOException {
		for (int i = 0; i <3; i++) {
			  this.frames[this.variant][i] = Image.createImage(
			    "/res/game/player/player_" + this.variant + "_" + i + ".png");
			  this.frames[this.variant][i] = ImageUtil.scaleImage(this.frames[this.variant][i], 
					  this.screenWidth * 21 / 100, 
					  this.screenHeight * 13 / 100);
			}
			
			  this.sprites = new Sprite[][]{
				  new Sprite[] { 
						  new Sprite(this.frames[this.variant][0]),
						  new Sprite(this.frames[this.variant][1]),
						  new Sprite(this.frames[this.variant][2])
				   
		   		 },
				  new Sprite[] { 
						  
						  new Sprite(this.frames[this.variant][0]),
						  new Sprite(this.frames[this.variant][1]),
						  
						  new Sprite(this.frames[this.variant][2])
						  
				   
		   		 }
			    
			  };
			  

	}
	
	final void resetPosition() {
		// state must point at a loaded frame of the current variant. The player starts three
		// quarters of the way down the screen.
		this.x = screenWidth / 2-(this.frames[this.variant][this.state].getWidth()/2);
		this.y = (this.screenHeight /4)*3;
		this.animTick = 0;
	}
	
	
	
/**
 * Appends each key followed by its value, in the order sortedKeys returns the keys, so keys a and
 * b with values 1 and 2 give "a1b2". The salt-keyed cipher then processes that string. Keys and
 * values must be Strings or the casts throw.
 */
public static String combineWithTable(String salt, Hashtable params) {
  Vector keys = new Vector();
  Enumeration enu = EnumerationTools.sortedKeys(params.keys());
  while (enu.hasMoreElements()) {
   keys.addElement(enu.nextElement());
  }

  StringBuffer sb = new StringBuffer();
  enu = keys.elements();
  while (enu.hasMoreElements()) {
   String key = (String) enu.nextElement();
   String value = (String)params.get(key);
   sb.append(key);
   sb.append(value);
  }
  String sum = sb.toString();
  StringCipher cipher = new StringCipher();
  cipher.setKey(salt);
  cipher.process(sum);
  return cipher.result();
 }

/**
 * The checks run in order: null, then a String that is empty after trimming, then an empty Vector;
 * any other non-null object passes.
 */
public static void requireNonEmpty(Object n, String name) {
	 if (n == null) { 
		  throw new GameException(name + " parameter can not be null "); 
	 } else if (n instanceof String && 
			 ((String) n).trim().equals("")) {
		   throw new GameException(name + " parameter can not be blank "); 
		 } else if (n instanceof Vector && 
				 ((Vector)n).size() == 0) { 
			 throw new GameException(name  + "  cannot be empty"); 
		 } 
}


/**
 * Leaves the frames, sprites and dock scene null.
 */
public Player2() {}
}
