package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A .sff file holds a 2-byte big-endian length, then that many bit-inverted bytes of UTF-8 metrics
 * text, then the image bytes.
 */
public final class BitmapFont
{
    public String charSet = ""; // characters covered by the font, in metric order
    public int[][] glyphMetrics;
    public Image atlasImage; // glyph image from the .sff file

    public BitmapFont(BaseCanvas gameEngine, String filename) {
        int charCount;
        byte[] fontData = FileUtil.readResource(gameEngine, "fonts/" + filename + ".sff");

        // length of the metrics text header
        charCount = ((0xff & fontData[0]) << 8) + (0xff & fontData[1]);

        // decode the metrics text, then load the font image behind it
        for (int i = 2; i < charCount + 2; i++)
            fontData[i] = (byte) (fontData[i] ^ 0xFFFFFFFF);
        this.atlasImage = Image.createImage(fontData, charCount + 2, fontData.length - charCount - 2);

        // load parameters
        String tmp = "";
        try {
            // If decoding fails, tmp stays empty and no glyphs load.
            tmp = new String(fontData, 2, charCount, "UTF-8");
        } catch (Exception exception) {
        }

        String[] fontEntries = FileUtil.split(tmp, "\r\n");
        // Indexed by line, while charSet only grows on glyph lines. indexOf into charSet matches
        // these rows only when every line is a glyph entry.
        glyphMetrics = new int[fontEntries.length][];

        for (int i = 0; i < fontEntries.length; i++) {
            String[] glyphInfo = FileUtil.split(fontEntries[i], "\t");

            // only lines with five fields are glyph entries
            if (glyphInfo.length == 5) {
                int[] glyphAttributes = new int[4];
                // SpeechBubble reads index 2 as glyph width and index 3 as line height.
                glyphAttributes[0] = Integer.parseInt(glyphInfo[1]);
                glyphAttributes[1] = Integer.parseInt(glyphInfo[2]);
                glyphAttributes[2] = Integer.parseInt(glyphInfo[3]);
                glyphAttributes[3] = Integer.parseInt(glyphInfo[4]);
                charSet = new StringBuffer().append(charSet).append(glyphInfo[0]).toString();
                glyphMetrics[i] = glyphAttributes;
            }
        }
    }
}
