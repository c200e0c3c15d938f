/*
 * Runs the application lifecycle around one canvas: the first startApp fetches the canvas and exit
 * URL from the subclass, shows the canvas full screen and calls init, and later calls only resume
 * it. destroyApp stops sounds, sets state 10, waits 300 ms, drops references and requests the URL
 * only when it is non-empty.
 */
package bbs.framework.starter;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseCanvas;
import unnamed.SoundManager;

public abstract class BBSStarter extends MIDlet
{
	private BaseCanvas game;
	private String url;
	
	public abstract BaseCanvas getGame();
	public abstract String getUrl();
	
	protected void pauseApp()
	{
		game.pause();
	}
	
	protected void startApp() 
	{
		if (game == null)
		{
			url = getUrl();
			game = getGame();
			
			Display.getDisplay(this).setCurrent(game);
			game.setFullScreenMode(true);
			game.init();
		}
		else
		{
			game.resume();
		}
	}
	 
	public void quitApp() 
	{
		destroyApp(true);
		notifyDestroyed();
	}
	
	protected void destroyApp(boolean unconditional) 
	{
		SoundManager.stopAllSounds();
		game.state = 10;
		BaseCanvas.sleep(300L);
		game.starter = null;
		game = null;
		System.gc();
		
		try 
		{
			if (url.length() > 0)
			{
				platformRequest(url);	
			}
		}
		catch (Exception e) {}
	}
}
