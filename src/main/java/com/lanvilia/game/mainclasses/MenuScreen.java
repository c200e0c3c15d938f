/*
 * Runs a scrolling text menu with three levels: a title screen, a main menu and an options menu,
 * found in menuItems at menuLevel - 1. The saved stage decides whether the main menu starts with
 * Continue, and selectOption shifts its option numbers to match. onEvent moves the 1-based
 * optionIndex together with index, the highlighted visible row, and offset, the first item shown,
 * while render draws only limit rows.
 */
package com.lanvilia.game.mainclasses;

import javax.microedition.lcdui.Graphics;

import unnamed.BaseCanvas;
import unnamed.FileUtil;
import unnamed.KeyState;
import unnamed.SaveStore;
import unnamed.SlidingActor;
import unnamed.SoundManager;

public final class MenuScreen extends SlidingActor 
{
	private int pressFireTimer;
	private int index = 0;
	private int offset = 0;
	private int height = 32;
	/**
	 * Number of rows that fit on screen; being static it is shared by all instances, and 0 tells
	 * render to count it again.
	 */
	private static int limit = 0;
	
	public MenuScreen(BaseCanvas game) 
	{
		super(game);
		this.menuLevel = 1;
		
		this.height = (game.width < 240) ? 20 : 32;
		
		if (game.musicOn)
		{
			SoundManager.loadSound(game, "War", 1);
			game.playSound("War");
		}
		
		refreshSoundLabels(game);
	}

	public final String[][] loadTexts()
	{
		String stage;
	
		// SAVE-START
		SaveStore savedStage = new SaveStore("Tabuto");
		stage = savedStage.load("stage");
		savedStage.close();
		// SAVE-FINISH
		
		if (stage.equals("") || stage.equals("1"))
		{
			return new String[][] {
				new String[0],
				
				new String[] {
					"New Game",
					"Options",
					"More Games",
					"Quit"
				},
				
				new String[] {
					"Sounds Off",
					"Music Off",
					"Vibra Off",
					"Back"
				}
			};
		}
		else
		{
			return new String[][] {
				new String[0],
				
				new String[] {
					"Continue",
					"New Game",
					"Options",
					"More Games",
					"Quit"
				},
				
				new String[] {
					"Sounds Off",
					"Music Off",
					"Vibra Off",
					"Back"
				}
			};
		}
	}

	/**
	 * level is the menu level (2 is the main menu, 3 is options). option is the 1-based
	 * optionIndex.
	 */
	public final void selectOption(BaseCanvas game, int level, int option)
	{
		String stage;
		
		// SAVE-START
		SaveStore savedStage = new SaveStore("Tabuto");
		// SAVE-FINISH
				
		switch (level)
		{
			case 1:
				switch (option)
				{
					case 1:
						startMove(2, 1);
					break;
				}
			break;
		
			// menuItems[1] has 5 entries only when Continue is shown, so each case checks that
			// length to map the number to an item: with Continue, option 2 is New Game; without
			// it, option 2 is Options.
			case 2:
				switch (option)
				{
					case 1:
						if (menuItems[1].length == 5)
						{
							// SAVE-START
							stage = savedStage.load("stage");
								
							// An empty saved value leaves layoutIndex unchanged.
							if (!stage.equals(""))
							{
								game.layoutIndex = Integer.parseInt(stage);
							}
							// SAVE-FINISH
								
							startMove(0, 1);
						}
						else
						{
							game.layoutIndex = 1;
								
							// SAVE-START
							savedStage.save("stage", String.valueOf(game.layoutIndex));
							// SAVE-FINISH
								
							startMove(0, 1);
						}
					break;
					
					case 2:
						if (menuItems[1].length == 5)
						{
							game.layoutIndex = 1;
								
							// SAVE-START
							savedStage.save("stage", String.valueOf(game.layoutIndex));
							// SAVE-FINISH
								
							startMove(0, 1);
						}
						else
						{
							startMove(3, 1);
						}
					break;
					
					case 3:
						if (menuItems[1].length == 5)
						{
							startMove(3, 1);
						}
						else
						{
							FileUtil.openUrl(game.starter, "http://portal.example/?partner=R16");
						}
					break;
					
					case 4:
						if (menuItems[1].length == 5)
						{
							FileUtil.openUrl(game.starter, "http://portal.example/?partner=R16");
						}
						else
						{
							// SAVE-START
							savedStage.save("stage", String.valueOf(game.layoutIndex));
							// SAVE-FINISH
							
							startMove(-1, 1);
						}
					break;
						
					case 5:
						startMove(-1, 1);
					break;
				}
			break;
		
			case 3:
				switch (option)
				{
					case 1:
						game.soundsOn = !game.soundsOn;
					break;
					case 2:
						game.musicOn = !game.musicOn;
						
						// Turning music off clears the cache; turning it on reloads and replays
						// the menu track.
						if (!game.musicOn)
						{
							game.clearCache();
						}
						else
						{
							SoundManager.loadSound(game, "War", 1);
							game.playSound("War");
						}
					break;
					case 3:
						game.vibrationOn = !game.vibrationOn;
					break;
					case 4:
						startMove(2, 1);
						
						// Resetting limit makes render count the visible rows again for the main
						// menu, whose length differs from the options list.
						limit = 0;
					break;
				}
			
				refreshSoundLabels(game);
			break;
		}
				
		// Closes the store opened at the start on every path, including options that never use it.
		savedStage.close();
	}
	
	public final void tick(BaseCanvas game, int elapsedTime)
	{
		if (menuLevel == 1) 
		{
			game.loadFont(3);
			game.loadFont(4);
		}
		else if (menuLevel == 2)
		{
			game.loadFont(1);
			game.loadFont(2);
		}
		
		if (menuLevel == 3)
		{
			refreshSoundLabels(game);
		}
		
		super.tick(game, elapsedTime);
	}
	
	public final void enter(BaseCanvas game)
	{
		menuItems = null;
		offset = index = limit = 0;
		
		if (game.layoutIndex == 1)
		{
			game.state = 2;
		}
		else
		{
			game.state = 11;
		}
	}

	private void refreshSoundLabels(BaseCanvas game)
	{
		// Writes into the options row menuItems[2], so that row must already exist when this runs.
		if (game.soundsOn)
		{
			menuItems[2][0] = "Sounds On";
		}
		else
		{
			menuItems[2][0] = "Sounds Off";
		}
		
		if (game.musicOn)
		{
			menuItems[2][1] = "Music On";
		}
		else
		{
			menuItems[2][1] = "Music Off";
		}
		
		if (game.vibrationOn)
		{
			menuItems[2][2] = "Vibra On";
		}
		else
		{
			menuItems[2][2] = "Vibra Off";
		}
	}
	
	public final void render(BaseCanvas game, Graphics g)
	{
		int tempHeight = 0;
		int borderX, borderY, borderHeight;
		
		// While the first option is selected, scrolling and the row count are reset, so limit is
		// counted again on each such frame.
		if (optionIndex == 1)
		{
			index = limit = offset = 0;
		}
		
		if (limit == 0)
		{
			for (int i = 0; i < menuItems[menuLevel - 1].length; i++)
			{
				// Counts rows whose running height fits in two thirds of the screen. With height
				// 32 on a 200-pixel screen the bound is 132, so 4 of 5 items fit.
				if ((tempHeight += height) <= 2 * (game.height / 3))
				{
					limit++;
				}
			}
		}

		g.fillRect(0, 0, game.width, game.height);
		g.setColor(0, 0, 0);
		
		if (menuLevel == 1)
		{
			g.drawImage(game.loadImage("menu/jarbull.png"), -offsetX + (game.width / 2), offsetY + (game.height / 2), Graphics.VCENTER | Graphics.HCENTER);
			
			if (game.width >= 220)
			{
				pressFireTimer++;
				
				// The prompt shows while the counter is 1 to 11 and stays hidden until it reaches
				// 24 and restarts.
				if (pressFireTimer < 12)
				{
					game.drawText(g, -offsetX + (game.width / 2) - 40, offsetY + (game.height) - 30, "Press Fire", null, 2, Graphics.HCENTER | Graphics.BOTTOM);
				}
				else if (pressFireTimer == 24)
				{
					pressFireTimer = 0;
				}
			}
		}
		else
		{
			g.drawImage(game.loadImage("menu/menu.png"), -offsetX + (game.width / 2), offsetY + (game.height / 2), Graphics.VCENTER | Graphics.HCENTER);
			
			borderX = -offsetX + game.width / 4 + 4;
			borderHeight = limit * height;
			borderY = offsetY + game.height - borderHeight - 4;
			
			for (int i = 0; i < limit; i++)
			{			
				// font 4 selected, 3 unselected
				int font = (i == index) ? 4 : 3;
				game.drawText(g, borderX, borderY + i * height, menuItems[menuLevel - 1][i + offset], null, font, Graphics.HCENTER);
			}
		}
	}
		
	public final void onEvent(BaseCanvas game, KeyState keys) 
	{
		if (keys.down)
		{
			if (optionIndex < menuItems[menuLevel - 1].length)
			{
				optionIndex++;
				
				// The highlight moves down to the last visible row, then the list scrolls instead.
				// With 5 items and limit 4, pressing down on option 4 sets offset to 1 and the
				// rows show items 2 to 5.
				if (index < limit - 1)
				{
					index++;
				}
				else if (offset < menuItems[menuLevel - 1].length - limit)
				{
					offset++;
				}
			}
		}
		
		if (keys.up)
		{
			if (optionIndex > 1)
			{
				optionIndex--;
				
				if (index > 0)
				{
					index--;
				}
				else if (index == 0 && offset > 0)
				{
					offset--;
				}
			}
		}
		
		if (keys.fire || keys.doubleFire)
		{
			selectOption(game, menuLevel, optionIndex);
		}
	}
}
