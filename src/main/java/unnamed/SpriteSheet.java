/*
 * Loads a resource holding a tile table and an image. The first two bytes give the table length,
 * high byte first; the table bytes are bit-inverted and read as UTF-8 text, and the bytes after
 * them form the image. Table lines split on CRLF into tab-separated fields: a 3-field line gives
 * the map size, and each 6-field line becomes a tile.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	public SpriteSheet(BaseCanvas host, String path) {
		byte[] imagedata = FileUtil.readResource(host, path);
		// Bytes 0x01 and 0x2C give 300, so the image starts at offset 302.
		int imageTableLength = ((0xFF & imagedata[0]) << 8) | (0xFF & imagedata[1]);
		

		for (int ii = 2; ii < imageTableLength + 2; ii++) { // xor
			imagedata[ii] ^= -1;
		}

		image = Image.createImage(imagedata, imageTableLength + 2, imagedata.length - imageTableLength - 2);
		
		String mapStr = "";
		try {
			mapStr = new String(imagedata, 2, imageTableLength, "UTF-8");
		} catch (Exception e) {}

		String[] lines = FileUtil.split(mapStr, "\r\n");

		// Sized one less than the line count because the header is expected first; tile line y
		// goes to index y-1.
		tiles = new int[lines.length - 1][];
		for (int y = 0; y < lines.length; y++) {
			String[] values = FileUtil.split(lines[y], "\t");

			if (values.length == 3) {                                           // header
				Integer.parseInt(values[0]);
				this.mapWidth = Integer.parseInt(values[1]);
				this.mapHeight = Integer.parseInt(values[2]);
			} else if (values.length == 6) {
				int[] cell = new int[6];
				cell[0] = Integer.parseInt(values[0]);
				cell[1] = Integer.parseInt(values[1]);
				cell[2] = Integer.parseInt(values[2]);
				cell[3] = Integer.parseInt(values[3]);
				cell[4] = Integer.parseInt(values[4]);
				cell[5] = Integer.parseInt(values[5]);
				tiles[y - 1] = cell;
			}
		}
	}

	public Image image;

	public int mapWidth;

	public int mapHeight;

	public int[][] tiles;
}
