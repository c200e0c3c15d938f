/*
 * Draws a loading screen: a progress bar while loading, then a level label once progress reaches
 * total, both in a bordered box over a field of green rounded squares. Each advance call bumps
 * progress, requests a repaint and, when loading completes in state 3, moves the game to state 4.
 * In state 4 a fire press runs finish, which clears the cached texts, unloads fonts 3 and 4 and
 * sets state 5.
 */
package com.lanvilia.game.mainclasses;

import javax.microedition.lcdui.Graphics;

import unnamed.BaseCanvas;
import unnamed.KeyState;
import unnamed.LoadingPanel;

public final class LoadingScreen extends LoadingPanel 
{
	private String title, levelString;
	private int seconds, elapsed, barGreen, swirlPhase, swirlX, swirlRadius;
	private int barWidth = 0;
	
	public LoadingScreen(BaseCanvas game, int type) 
	{
		super(game, 4);
		
		barWidth = game.width < 240 ? 50 : 100;
	}
	
	public final void update(int delta)
	{
		// Integer division: a delta of 90 gives 3, and 29 gives 0.
		seconds = delta / 30;
	}
	
	public final void init()
	{
		elapsed = 0;
		barGreen = 200;
		swirlPhase = 0;
	}
	
	public final void render(BaseCanvas game, Graphics g, int layoutIndex)
	{		
		// Filled bar width in pixels; Math.max keeps a zero total from dividing by zero. With
		// barWidth 100, progress 3 and total 4 it is 75.
		int barTextOffset = (barWidth * progress) / Math.max(1, total);
		
		// A full bar means loading is done, so the level label takes the place of the title and
		// bar.
		if (barTextOffset < barWidth)
		{
			if (title == null)
			{
				title = "Loading...";
			}
		}
		else
		{
			if (levelString == null)
			{
				// Built once per load, from the stage being loaded.
				levelString = "Level " + String.valueOf(layoutIndex);
			}
		}
		
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, game.width, game.height);
		
		switch (kind)
		{
			case 4:
			for (int i = 0; i < 60; i++) 
			{
				// Positions and sizes follow seconds, so the pattern changes only when update
				// changes it; the radius cycles from 0 to 29.
				swirlX = (seconds + i * 23741) / 60;
				swirlRadius = (seconds + i) % 30;
				g.setColor(0, (seconds + i * 77) % 777 % 256, 0);
				g.fillRoundRect((swirlX + i * 177) % game.width - swirlRadius, (swirlX + i * 321) % game.height - swirlRadius, swirlRadius * 2, swirlRadius * 2, 10, 10);
			}
			break;
		}
	
		g.setColor(255, 255, 255);
		g.fillRect(game.width / 8, game.height / 6, game.width - (game.width / 4), game.height - (game.height / 3));
		g.setColor(0, 0, 0);
		g.fillRect((game.width / 8) + 1, (game.height / 6) + 1, game.width - (game.width / 4) - 2, game.height - (game.height / 3) - 2);
		
		if (barTextOffset < barWidth)
		{
			game.drawText(g, game.width / 2, (game.height / 2) - 20, title, null, 4, Graphics.HCENTER);
		
			g.setColor(82, 97, 82);
			g.fillRect((game.width / 2) - (barWidth / 2), (game.height / 2) + 20, barWidth, 4);
			g.setColor(0, barGreen, 0);
			g.fillRect((game.width / 2) - (barWidth / 2), (game.height / 2) + 20, barTextOffset, 4);
			g.setColor(0, 0, 0);
			g.drawRect((game.width / 2) - (barWidth / 2), (game.height / 2) + 20, barWidth, 4);
		}
		else
		{
			game.drawText(g, game.width / 2, (game.height / 2) - 10, levelString, null, 4, Graphics.HCENTER);
		}
	}
	
	public final void advance(BaseCanvas game)
	{
		progress++;
		game.renderPending = 1;
		
		if (progress >= total)
		{
			if (game.state == 3)
			{
				game.state = 4;
				System.gc();
			}
		}
	}

	public final void onEvent(BaseCanvas game, KeyState keys)
	{
		if (keys.fire || keys.doubleFire)
		{
			if (game.state == 4)
			{
				finish(game);
			}
		}
	}

	protected final void finish(BaseCanvas game)
	{
		// Clearing both strings makes the next render rebuild them, so a later load shows the new
		// level number.
		title = null;
		levelString = null;
		
		game.unloadFont(3);
		game.unloadFont(4);
		game.state = 5;
	}
}
