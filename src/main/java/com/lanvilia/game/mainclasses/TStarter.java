/*
 * Gives the base starter a StoryStageScreen canvas and an empty URL, so nothing is requested on
 * exit.
 */
package com.lanvilia.game.mainclasses;

import bbs.framework.starter.BBSStarter;

import unnamed.BaseCanvas;

public class TStarter extends BBSStarter 
{
	public BaseCanvas getGame()
	{
		return new StoryStageScreen(this);
	}
	
	public String getUrl()
	{
		return "";
	}
}
