/*
 * Shows story images one at a time and lets the player scroll them. The first tick picks the image
 * list from layoutIndex and starts an automatic upward scroll; arrow keys take over scrolling and
 * panning, and fire moves to the next image or, after the last, starts a slide to the left that
 * ends in finish.
 */
package com.lanvilia.game.mainclasses;

import javax.microedition.lcdui.Graphics;

import unnamed.BaseCanvas;
import unnamed.ImageSlideshow;
import unnamed.KeyState;
import unnamed.SaveStore;

public final class StoryScreen extends ImageSlideshow 
{
	private int offsetY = 0;
	private int offsetX = 0;
	private int scrollSpeed = 0;
	private int blinkCounter = 0;
	private int pauseTimer = -1;
	private int scrollStep = 0;
	
	private String[] storyImages;
	
	private boolean finished;
	
	public StoryScreen(BaseCanvas game) 
	{
		super(game);
	}
	
	protected final String[] listImages(BaseCanvas game)
	{
		// Only stages 1 and 9 have story images; any other layoutIndex gives null.
		String[] result = null;
				
		if (game.layoutIndex == 1)
		{
			result = new String[] {"story/story1.png"};
		}
		else if (game.layoutIndex == 9)
		{
			result = new String[] {"story/story2.png"};
		}
		
		return result;
	}
	
	public final void onTick(BaseCanvas game, int elapsedTime) 
	{		
		if (storyImages == null)
		{
			storyImages = listImages(game);
		}
		
		if (image == null && storyImages.length > 0)
		{
			loadImage(game);
		}
		
		// -1 marks the automatic scroll as not started. It moves 4 pixels per step for (image
		// height - screen height) / 4 steps: a 480-pixel image on a 320-pixel screen gives 40
		// steps, bringing the bottom edges together.
		if (pauseTimer == -1)
		{
			scrollStep = -4;
			pauseTimer = (image.getHeight() - game.height) / 4;
		}
		
		if (pauseTimer > 0)
		{
			if (BaseCanvas.everyNth(elapsedTime, 150))
			{
				offsetY += (scrollStep < 0) ? Math.min(0, scrollStep) : Math.max(0, scrollStep);
				pauseTimer--;
			}
		}
	
		if (!game.repeatAllowed)
		{
			if (BaseCanvas.everyNth(elapsedTime, 90))
			{
				// Manual scrolling goes on only while part of the image still lies past the screen
				// edge in that direction.
				if ((scrollSpeed < 0 && (image.getHeight() - game.height) + offsetY > 0) ||
				(scrollSpeed > 0 && offsetY < 0))
				{
					offsetY += (scrollSpeed < 0) ? Math.min(0, scrollSpeed) : Math.max(0, scrollSpeed);
				}
			}
		}
		
		if (finished)
		{
			// Each tick moves left by 3 pixels or a quarter of the current offset, whichever is
			// larger, and is clamped at twice the screen width; reaching the clamp ends the
			// screen.
			offsetX = Math.max(-game.width << 1, offsetX + Math.min(-3, offsetX / 4));
			
			if (offsetX == -game.width << 1)
			{
				finish(game);
			}
		}
	}
	
	private void loadImage(BaseCanvas game) 
	{
		// index is 1-based here.
		image = game.loadImage(storyImages[index - 1]);
		
		System.gc();
	}
		
    public final void render(BaseCanvas game, Graphics g)
	{
		g.fillRect(0, 0, game.width, game.height);
		g.setColor(0, 0, 0);
		
		if (image != null)
		{
			g.drawImage(image, -offsetX + (game.width / 2), offsetY, Graphics.HCENTER | Graphics.TOP);

			if (game.width >= 220)
			{
				blinkCounter++;
				
				if (blinkCounter < 12)
				{
					game.drawText(g, -offsetX + (game.width / 2) - 40, game.height - 30, "Press Fire", null, 1, Graphics.HCENTER | Graphics.BOTTOM);
				}
				else if (blinkCounter == 24)
				{
					blinkCounter = 0;
				}
			}
		}
	}

	public final void handleInput(BaseCanvas game, KeyState keys)
	{
		if (keys.fire || keys.doubleFire)
		{
			if (index < storyImages.length)
			{
				index++;
				
				loadImage(game);
			}
			else
			{
				finished = true;
			}
		}
		else if (keys.down && image.getHeight() - game.height + offsetY > 0)
		{
			scrollSpeed = -8;
			// Zeroing pauseTimer stops the automatic scroll once the player scrolls by hand.
			pauseTimer = 0;
		}
		else if (keys.up && offsetY < 0)
		{
			scrollSpeed = 8;
			pauseTimer = 0;
		}
		else if (keys.left && (((image.getWidth() - game.width) / 2) + offsetX - 8 > 0))
		{
			offsetX -= 8;
		}
		else if (keys.right && ((image.getWidth() - game.width) / 2) - offsetX - 8 > 0)
		{
			offsetX += 8;
		}
	}
	
	protected final void finish(BaseCanvas game) 
	{
		image = null;
		storyImages = null;
		
		// After the last story the stage goes back to 1 and is saved before state 1; other stages
		// go to state 11.
		if (game.layoutIndex == 9)
		{
			game.layoutIndex = 1;
			
			// SAVE-START
			SaveStore store = new SaveStore("Tabuto");
			store.save("stage", String.valueOf(game.layoutIndex));
			store.close();
			// SAVE-FINISH
			
			game.state = 1;
		}
		else
		{
			game.state = 11;
		}
	}
}
