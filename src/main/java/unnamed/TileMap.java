/*
 * Loads one stage's tiles from "tiles/stageN.til" and draws them centred in the view. The file
 * starts with five unsigned bytes: columns, rows, tile width, tile height and tileset number, then
 * one byte per tile per layer in row-major order. draw paints tiles back to front and calls the
 * canvas's paintBackground and paintRegion hooks between them, layering objects with the map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
	private int layerCount;
	private int mapCols;
	private int mapRows;
	public int tileWidth;
	public int tileHeight;
	public int mapPixelWidth;
	public int mapPixelHeight;
	private boolean twoPass;
	private boolean loaded = false;
	private byte[] mapData;
	private Image tileset;
	private int overlayLayer;
	public int scrollX;
	public int scrollY;
	public int viewWidth;
	public int viewHeight;
	private int tilesPerLayer;
	/**
	 * These working values are static, so every TileMap shares them; load and draw rewrite them.
	 */
	private static int tileIndex;
	private static int tilesetColumns;
	private static int viewCols;
	private static int viewRows;
	private static int layerPass;
	private static int startCol;
	private static int startRow;
	private static int offsetX;
	private static int offsetY;

	public final void unload()
	{
		loaded = false;
		tileset = null;
		mapData = null;
	}

	public final void load(BaseCanvas canvas, int stage, int cols, int rows, int tileWidth, int tileHeight, boolean twoPass)
	{
		this.scrollX = 0;
		this.scrollY = 0;
		this.twoPass = false;
		this.layerCount = 2;
		this.viewWidth = canvas.width;
		this.viewHeight = canvas.height;

		// Header 20, 15, 16, 16, 2 means a 20x15 map of 16 px tiles from tilesets/tileset2.png,
		// 300 tiles per layer and 320x240 pixels; a 240 px view spans 16 columns.
		this.mapData = FileUtil.readResource(canvas, "tiles/stage" + String.valueOf(stage) + ".til");
		this.mapCols = this.mapData[0] & 0xff;
		this.mapRows = this.mapData[1] & 0xff;
		this.tileWidth = this.mapData[2] & 0xff;
		this.tileHeight = this.mapData[3] & 0xff;

		this.tileset = canvas.loadImage("tilesets/tileset" + String.valueOf(this.mapData[4] & 0xff) + ".png");

		this.tilesPerLayer = this.mapCols * this.mapRows;
		this.viewCols = this.viewWidth / this.tileWidth + 1;
		this.viewRows = this.viewHeight / this.tileHeight + 1;
		this.tilesetColumns = this.tileset.getWidth() / this.tileWidth;
		this.mapPixelWidth = this.mapCols * this.tileWidth;
		this.mapPixelHeight = this.mapRows * this.tileHeight;
		this.overlayLayer = 1;
		this.loaded = true;
	}

	public final void resize(BaseCanvas canvas)
	{
		if (this.loaded)
		{
			this.viewWidth = canvas.width;
			this.viewHeight = canvas.height;
			this.viewCols = this.viewWidth / this.tileWidth + 1;
			this.viewRows = this.viewHeight / this.tileHeight + 1;
		}
	}

	public final void draw(BaseCanvas canvas, Graphics graphics)
	{
		if (this.loaded)
		{
			// A 320 px map in a 240 px view gives scrollX 40, startCol 2 and offsetX -8, since
			// Java's % keeps the sign of -40.
			this.scrollX = (this.mapPixelWidth - this.viewWidth) / 2;
			this.scrollY = (this.mapPixelHeight - this.viewHeight) / 2;
			this.startCol = this.scrollX / this.tileWidth;
			this.startRow = this.scrollY / this.tileHeight;
			this.offsetX = -this.scrollX % this.tileWidth;
			this.offsetY = -this.scrollY % this.tileHeight;

			this.scrollY = this.scrollX = 0;

			// With layerCount 2 and overlayLayer 1 only layer 0 runs, in the order
			// paintBackground(-1), tiles, paintBackground(1), then paintBackground(2) after the
			// loop.
			for (int layerIndex = 0; layerIndex < this.layerCount - 1; layerIndex++)
			{
				layerPass = 1;
				if (layerIndex == this.overlayLayer - 1)
				{
					canvas.paintBackground(graphics, -1);
					if (this.twoPass)
					{
						layerPass = 2;
					}
				}

				for (int passIndex = 1; passIndex <= layerPass; passIndex++)
				{
					// Cells go from bottom-right to top-left. The range reaches past the view, but
					// pass 1 draws only cells inside both view and map; the wider range serves
					// pass 2's paintRegion calls.
					for (int row = this.startRow + this.viewRows + 4; row >= this.startRow - 2; row--)
					{
						for (int col = this.startCol + this.viewCols + 2; col >= this.startCol - 2; col--)
						{
							switch (passIndex)
							{
								case 1:
									if (col >= this.startCol && col <= this.startCol + this.viewCols && col >= 0 && row >= 0 && col < this.mapCols && row < this.mapRows && row >= this.startRow && row <= this.startRow + this.viewRows)
									{
										// Value 0 is empty; value n draws tileset cell n-1, so
										// with 8 tileset columns value 10 takes column 1, row 1.
										this.tileIndex = this.mapData[5 + layerIndex * this.tilesPerLayer + row * this.mapCols + col] & 0xff;
										if (this.tileIndex != 0)
										{
											graphics.drawRegion(this.tileset, (this.tileIndex - 1) % this.tilesetColumns * this.tileWidth, (this.tileIndex - 1) / this.tilesetColumns * this.tileHeight, this.tileWidth, this.tileHeight, 0, this.offsetX + (col - this.startCol) * this.tileWidth, this.offsetY + (row - this.startRow) * this.tileHeight, 0);
										}
									}
			
									break;

								case 2:
									canvas.paintRegion(graphics, col, row);

									break;
							}
						}
					}
				}

				if (layerIndex == this.overlayLayer - 1 && (layerPass == 1 || !this.twoPass))
				{
					canvas.paintBackground(graphics, 1);
				}
			}

			canvas.paintBackground(graphics, 2);
		}
	}
}
