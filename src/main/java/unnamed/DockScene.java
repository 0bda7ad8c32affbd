/*
 * Draws five vertical lanes of docks, borders and standing figures plus a rising ball, with every
 * image loaded once in the constructor and scaled to percentages of the screen size. reset() then
 * lays out lane and figure positions, and must run after construction because it reads the scaled
 * dock and ball sizes. paint() is called once per frame. It reads idle, hitIndex, score and paused
 * from the midlet's game and advances its own animation counters, so animation speed follows the
 * paint rate.
 */
package unnamed;

import com.selneVia.PierRunMidlet;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DockScene {

	/**
	 * Gives paint access to the game state it reads each frame.
	 */
	private PierRunMidlet midlet;
	int screenWidth;
	int screenHeight;
	int centerX;
	Image dockImage;
	Image[] standImages;
	Image[] animationImages;
	Image[] borderImages;
	Image[] ballImages;
	private Image borderImage;
	public Random random;
	/**
	 * Per-lane position of each standing figure; paint also compares the hit lane's x with each
	 * lane's x to place the hit animation.
	 */
	public int[] enemyX,enemyY;
	/**
	 * Figure sprites indexed [row][lane], where the row comes from spriteIndex; row 1 holds
	 * separate Sprite objects over the same stand images.
	 */
	Sprite[][] sprites;
	Sprite[] dockSprites;
	private Sprite[] standSprites;
	private Sprite[] mirroredSprites;
	Sprite[] ballSprites;
	Sprite[] borderSprites;
	/**
	 * Per lane, must be 0 or 1, the size of both dockSprites and the sprites rows; reset sets
	 * every lane to 0.
	 */
	int[] spriteIndex;
	/**
	 * Lane dock x; paint moves the lane's border to the right side when this equals the
	 * left-of-centre position.
	 */
	int[] baseX;
	int[] laneY;
	/**
	 * animFrame indexes animationImages and must stay within 0..2; animTick counts steps between
	 * frames.
	 */
	private int animFrame;
	private int animTick;
	int spawnCount;
	int spawnDelay;
	boolean falling;
	/**
	 * ballFrame cycles 0..2 over ballImages and ballSprites, stepped by ballTick.
	 */
	private int ballFrame;
	private int ballTick;
	/**
	 * Top of the ball in pixels; it starts at the screen bottom and decreases as the ball rises.
	 */
	int ballY;
	/**
	 * Counts paint calls; the ball only starts rising once this passes 30.
	 */
	int tickCount;
	

	/**
	 * Any load failure is printed and leaves the images after it null, and reset and paint later
	 * dereference them.
	 */
	DockScene(int w, int h, PierRunMidlet midlet) {
		this.screenHeight = h;
		this.screenWidth = w;
		this.midlet=midlet;
		
		this.standImages=new Image[5];
		this.standSprites=new Sprite[5];
		this.mirroredSprites=new Sprite[5];
		this.enemyX = new int[5];
		this.enemyY = new int[5];
		this.animationImages = new Image[3];
		this.borderImages=new Image[5];
		this.ballImages = new Image[3];
		this.ballSprites = new Sprite[3];
		this.borderSprites=new Sprite[5];
		
		
		
		try {
			this.dockImage = Image.createImage("/res/game/bg/dock/dock1.png");
			
			this.borderImage=Image.createImage("/res/game/bg/dock/border1.png");
			
			for (int i = 0; i < 3; i++) {
				// Animation images
				this.animationImages[i] = Image.createImage("/res/game/enemy/animation/" + i+ ".png");
				// (w << 4) is w*16, so animation frames are 16% of the screen width by 6% of its
				// height; e.g. 240 wide gives 3840/100 = 38 px.
				this.animationImages[i] = ImageUtil.scaleImage( this.animationImages[i], (w << 4) /100, h  * 6 / 100);
				// Ball images
				this.ballImages[i] = Image.createImage("/res/game/enemy/ball/ball" + (i + 1) + ".png");
				// Ball frames share that 16% width but are 13% of the screen height.
				this.ballImages[i] = ImageUtil.scaleImage( this.ballImages[i], (w << 4) /100, h  * 13 / 100);
				this.ballSprites[i] = new Sprite( this.ballImages[i]);
			} 
			
			// Five lane slots are filled from three files: slots 0 and 2 use the same file, as do
			// slots 1 and 4.
			this.standImages[0] = Image.createImage("/res/game/enemy/stand.png");
			this.standImages[1] = Image.createImage("/res/game/enemy/stand1.png");
			this.standImages[2] = Image.createImage("/res/game/enemy/stand.png");
			this.standImages[3] = Image.createImage("/res/game/enemy/stand2.png");
			this.standImages[4] = Image.createImage("/res/game/enemy/stand1.png");
			
			// Scaling images to match screen size
			this.dockImage = ImageUtil.scaleImage(this.dockImage, this.screenWidth * 21 / 100, this.screenHeight * 25 / 100);
			
			// 25% in both directions; 240x320 gives 60x80.
			this.borderImage = ImageUtil.scaleImage(this.borderImage, this.screenWidth * 25 / 100, this.screenHeight * 25 / 100);
			
			this.standImages[0] = ImageUtil.scaleImage(this.standImages[0], this.screenWidth * 21 / 100, this.screenHeight  * 13 / 100);
			this.standImages[1] = ImageUtil.scaleImage(this.standImages[1], this.screenWidth * 21 / 100, this.screenHeight  * 13 / 100);
			this.standImages[2] = ImageUtil.scaleImage(this.standImages[2], this.screenWidth * 21 / 100, this.screenHeight  * 13 / 100);
			this.standImages[3] = ImageUtil.scaleImage(this.standImages[3], this.screenWidth * 21 / 100, this.screenHeight  * 13 / 100);
			this.standImages[4] = ImageUtil.scaleImage(this.standImages[4], this.screenWidth * 21 / 100, this.screenHeight  * 13 / 100);
			// Each lane gets its own Sprite objects, so per-lane position and visibility changes
			// don't leak into other lanes.
			for (int i = 0; i < 5; i++) {
				// Stand images
				this.standSprites[i] = new Sprite( this.standImages[i]);
				this.mirroredSprites[i] = new Sprite( this.standImages[i]);
				this.borderImages[i]=Image.createImage("/res/game/bg/dock/border.png");
				this.borderImages[i]= ImageUtil.scaleImage(this.borderImages[i], this.screenWidth * 25 / 100, this.screenHeight * 25 / 100);
				// These sprites wrap the single border image scaled above, while paint draws the
				// per-lane border images separately with drawImage.
				this.borderSprites[i] = new Sprite(borderImage);
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.baseX = new int[5];
		this.laneY = new int[5];
		this.spriteIndex = new int[5];
		
		// Row 0 holds the stand sprites and row 1 the mirrored sprites, with each column a lane.
		this.sprites=new Sprite[][]{
				
				
	            
				{this.standSprites[0], this.standSprites[1],this.standSprites[2],this.standSprites[3],this.standSprites[4]},
				{this.mirroredSprites[0], this.mirroredSprites[1],this.mirroredSprites[2],this.mirroredSprites[3],this.mirroredSprites[4]}
		 };
		
		// Both dock sprites share one image; paint repositions the chosen sprite right before
		// painting it, so a single sprite can serve several lanes in one frame.
		this.dockSprites = new Sprite[]{
	            new Sprite(this.dockImage),
	            new Sprite(this.dockImage)
	          
	        };
		 this.random = new Random();
	
	}

	/**
	 * Lanes sit a quarter screen apart, starting one quarter above the top: h=320 gives -80, 0,
	 * 80, 160, 240, and figures start on the same rows.
	 */
	final void reset() {
		this.laneY[0] = -this.screenHeight / 4;
		this.laneY[1] = 0;
		this.laneY[2] = this.screenHeight / 4;
		// << 1 doubles the quarter, the same as *2.
		this.laneY[3] = (this.screenHeight / 4) << 1;
		this.laneY[4] = ((this.screenHeight / 4) *3);
		
		this.enemyY[0] = -this.screenHeight / 4;
		this.enemyY[1] = 0;
		this.enemyY[2] = this.screenHeight / 4;
		this.enemyY[3] = (this.screenHeight / 4) << 1;
		this.enemyY[4] =((this.screenHeight / 4) *3);
		
		// Right of centre by half the dock width: 240/2 + 50/2 = 145; every lane's dock and figure
		// start there.
		this.centerX = this.screenWidth / 2 + this.dockImage.getWidth() / 2;
		int laneIndex=0;
		do {
			this.baseX[laneIndex] = this.centerX;
			this.enemyX[laneIndex] = this.centerX;
			this.spriteIndex[laneIndex] = 0;
			++laneIndex;
		} while (laneIndex < 5);
		this.falling = false;
		// The ball starts flush with the bottom edge: on a 240x320 screen, 13% of 320 truncates to
		// 41, so 320 - 41 = 279.
		this.ballY = this.screenHeight-this.ballImages[0].getHeight();
	}

	/**
	 * For each lane, draws the dock (or a border on lane 4 while idle), then the lane border, the
	 * figure and any hit animation; after the loop it draws the ball and advances the ball
	 * counters.
	 */
	public final void paint(final Graphics g) {
		int laneIndex = 0;
		
		do {
			// While idle, lane 4 shows a border image at the right-of-centre x instead of a dock,
			// and its figure is skipped below.
			if(midlet.mainGame.idle && laneIndex==4) {
				
				g.drawImage(this.borderImages[laneIndex], this.screenWidth /
						  2 + this.dockImage.getWidth() / 2,
						  this.laneY[laneIndex],  0);
			}else {
				
				// A MIDP Sprite's reference pixel defaults to its top-left corner, so this puts
				// the dock's top-left at the lane position; setFrame(0) selects the only frame of
				// the wrapped image.
				this.dockSprites[this.spriteIndex[laneIndex]].setRefPixelPosition(
					     this.baseX[laneIndex],this.laneY[laneIndex]);
					  this.dockSprites[this.spriteIndex[laneIndex]].setFrame(0);
					  
					  this.dockSprites[this.spriteIndex[laneIndex]].paint(g);
					 
				
			}
			 
		 
			 
			    // A dock at the left-of-centre x (120 - 25 = 95 in the 240-wide example) gets its
			    // border on the right side; any other x puts the border on the left.
			    if (this.baseX[laneIndex] == this.screenWidth / 2 - this.dockImage.getWidth() / 2) {
			    	
			    	g.drawImage(this.borderImages[laneIndex], this.screenWidth /
							  2 + this.dockImage.getWidth() / 2,
							  this.laneY[laneIndex],  0);
			    	
			    	this.borderSprites[laneIndex].setRefPixelPosition(this.screenWidth /
							  2 + this.dockImage.getWidth() / 2,
							  this.laneY[laneIndex]);
			    	this.borderSprites[laneIndex].setFrame( 0);
			    	this.borderSprites[laneIndex].paint(g);
			    	
			    }else{
			    	// Left of centre by half the border width plus 1% of the screen width: 120 -
			    	// (30 + 2) = 88 on a 240-wide screen.
			    	g.drawImage(this.borderImages[laneIndex], this.screenWidth /
							  2 - ((this.borderImages[laneIndex].getWidth()/2)+this.screenWidth/100),
							  this.laneY[laneIndex],  0);
			    	this.borderSprites[laneIndex].setRefPixelPosition( this.screenWidth /
							  2 - ((this.borderImages[laneIndex].getWidth()/2)+this.screenWidth/100),
							  this.laneY[laneIndex]);
			    	this.borderSprites[laneIndex].setFrame( 0);
			    	this.borderSprites[laneIndex].paint(g);
			    	
			    }
			   // Skipped only for lane 4 while idle, matching the border drawn in place of its
			   // dock.
			   if(!midlet.mainGame.idle || laneIndex!=4){
				   // The figure sits half a stand height plus 5 px below the lane's y; a stand
				   // height of 41 gives +25.
				   this.sprites[this.spriteIndex[laneIndex]][laneIndex]
					       .setRefPixelPosition( this.enemyX[laneIndex],  this.enemyY[laneIndex] + (this.standImages[0].getHeight() / 2)+5);
					   
					  this.sprites[this.spriteIndex[laneIndex]][laneIndex]
					       .setFrame(0);
					  this.sprites[this.spriteIndex[laneIndex]][laneIndex]
					       .paint(g);
				   
			   }
			   
			  
				  
			    // hitIndex must be within 0..4. When the hit figure is exactly one dock width to
			    // the right of this lane's figure, the animation is drawn 50 px below the hit
			    // figure and the hit lane's sprite in this lane's row is hidden.
			    if (this.enemyX[this.midlet.mainGame.hitIndex] == this.enemyX[laneIndex] + this.dockImage.getWidth()) {
			    	
			    	g.drawImage(this.animationImages[this.animFrame], this.enemyX[this.midlet.mainGame.hitIndex], this.enemyY[this.midlet.mainGame.hitIndex] + 50, 0);
			    	this.sprites[this.spriteIndex[laneIndex]][this.midlet.mainGame.hitIndex]
					       .setVisible(false);
			    	
			    }
			    
			   
			    // Mirror case: the hit figure is one dock width to the left, and the animation is
			    // shifted 40 px further left.
			    if (this.enemyX[this.midlet.mainGame.hitIndex] == this.enemyX[laneIndex] - this.dockImage.getWidth()) {
			    	g.drawImage(this.animationImages[this.animFrame], this.enemyX[this.midlet.mainGame.hitIndex] - 40, this.enemyY[this.midlet.mainGame.hitIndex] + 50, 0);
			    	this.sprites[this.spriteIndex[laneIndex]][this.midlet.mainGame.hitIndex]
						       .setVisible(false);
			    }
				  
			  
				  
			  
			    // The counter is stepped once per lane, so five times per paint. Frames 0 and 1
			    // each last 12 steps (tick runs 0..11), while frame 2 is reset to 0 on the very
			    // next step.
			    if (this.animFrame >= 2) {
			      this.animFrame = 0;
			    } else if (this.animTick > 10) {
			      this.animFrame++;
			      this.animTick = 0;
			    }else {
			      this.animTick++;
			    }
			    ++laneIndex;
			  } while (laneIndex < 5);
				  
			
		
			  
			// The ball is centred horizontally using the current frame's width.
			this.ballSprites[this.ballFrame].setRefPixelPosition(this.screenWidth / 2 - this.ballImages[this.ballFrame].getWidth() / 2, this.ballY);
				  this.ballSprites[this.ballFrame].setFrame( 0);
				 
				this.ballSprites[this.ballFrame].paint(g);
				 
			// The ball frame advances once the tick exceeds 10, which is every 12 paints, wrapping
			// from 2 back to 0.
			if ( this.ballTick > 10) {
			      if ( this.ballFrame >= 2) {
			    	 this.ballFrame = 0;
			      } else {
			    	  this.ballFrame++;
			      }
			      this.ballTick = 0;
			} else {
			      this.ballTick++;
			}
			
			this.tickCount++;
		    // After 30 paints, while the score is above 10 and the game isn't paused, the ball
		    // rises 2 px per paint.
		    if (tickCount > 30 && this.midlet.mainGame.score > 10 && !this.midlet.mainGame.paused ) {
		    	this.ballY -= 2;
		    }
		
		
				  	
		
		
	}
	
	
	



}
