/*
 * Keeps its one sprite hidden while counting updates where delta is a multiple of 600. At count 3
 * the sprite shows, held centred half its sheet height below the bottom; from 4 on it rises a
 * pixel per update until y plus that half height equals the screen height.
 */
package unnamed;

public final class SplashObject extends Pattern
{
	private int frameCount = 0;

	public SplashObject(Sprite[] sprites, int kind, int id)
	{
		super(sprites, kind, id);

		this.state = 1;
		this.sprites[0].visible = false;
		this.sprites[0].addFrame(new int[] { 0 }, 0, true);
		this.sprites[0].advance(1, 0, 0, false);
	}

	public final void update(ObjectScreen screen, int delta)
	{
		if (this.frameCount > 3)
		{
			if (!sprites[0].visible)
			{
				sprites[0].visible = true;
			}
		}
		if (isMultipleOf(delta, 600))
		{
			this.frameCount++;
		}

		if (this.frameCount == 3)
		{
			sprites[0].visible = true;
			sprites[0].x = screen.width / 2;
			sprites[0].y = screen.height + sprites[0].sheet.mapHeight / 2;
		}
		else
		{
			if (this.frameCount > 3)
			{
				if (sprites[0].y + sprites[0].sheet.mapHeight / 2 > screen.height)
				{
					sprites[0].y--;
				}
			}
		}
	}

	/**
	 * Returning 0 lets dispatchEvent pass over this object.
	 */
	public final int collide(Pattern other, int delta)
	{
		return 0;
	}
}
