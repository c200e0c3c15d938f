/*
 * Adds an array of Pattern objects to BaseCanvas: tick updates each one unless state is 6,
 * dispatchEvent lets one object test collisions against the rest, and the paint hooks draw them
 * while TileMap.draw lays tiles. paintBackground draws every sprite of objects whose state matches
 * its argument; paintRegion draws only state-0 sprites inside the given tile cell.
 */
package unnamed;

import bbs.framework.starter.BBSStarter;

import javax.microedition.lcdui.Graphics;

public abstract class ObjectScreen extends BaseCanvas
{
	public Pattern[] objects;
	/**
	 * createSpawner runs during construction, after BaseCanvas's constructor but before any
	 * subclass field initializer.
	 */
	public TextCommandHandler spawner = createSpawner();

	public ObjectScreen(BBSStarter starter)
	{
		super(starter);
	}

	protected abstract TextCommandHandler createSpawner();

	public final void tick(int delta)
	{
		if (state == 6)
		{
			return;
		}

		if (objects != null)
		{
			Pattern objectPattern;
			// Free (null) slots, left by lines that make no object, are skipped.
			for (int i = 0; i < objects.length; i++)
			{
				objectPattern = objects[i];
				if (objectPattern != null)
				{
					objectPattern.update(this, delta);
				}
			}
		}
	}

	private void paintObjects(Pattern[] objectList, Graphics graphics, int filterState, int filterX, int filterY)
	{
		if (objectList == null)
		{
			return;
		}

		for (int i = 0; i < objectList.length; i++)
		{
			if (objectList[i] != null && objectList[i].state == filterState && objectList[i].sprites != null)
			{
				for (int j = 0; j < objectList[i].sprites.length; j++)
				{
					// With 16 px tiles, a sprite at x 40, y 70 lies in cell 2, 4 and is drawn only
					// when that cell is painted.
					if (filterState != 0 || filterState == 0 && (
						filterX == objectList[i].sprites[j].x / tileMap.tileWidth &&
						filterY == objectList[i].sprites[j].y / tileMap.tileHeight
					))
					{
						objectList[i].draw(this, graphics, j);
					}
				}
			}
		}
	}

	public final int dispatchEvent(Pattern other, int delta)
	{
		int result = 0;
		if (objects != null)
		{
			// Skips free slots and `other` itself (the same id), and stops at the first positive
			// `collide` result. Otherwise it returns the last result, or 0.
			for (int i = 0; i < objects.length && (
				objects[i] == null || objects[i].id == other.id || (
				result = objects[i].collide(other, delta)
				) <= 0
			); i++)
			{
			}
		}

		return result;
	}

	/**
	 * The pattern takes the first null slot; when every slot is full it is not stored.
	 */
	public final void addObject(Pattern pattern)
	{
		for (int i = 0; i < objects.length; i++)
		{
			if (objects[i] == null)
			{
				objects[i] = pattern;

				return;
			}
		}
	}

	public final void paintRegion(Graphics graphics, int x, int y)
	{
		paintObjects(objects, graphics, 0, x, y);
	}

	public final void paintBackground(Graphics graphics, int state)
	{
		paintObjects(objects, graphics, state, 0, 0);
	}
}
