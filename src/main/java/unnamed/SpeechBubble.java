package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lays out a set of text entries as pages of wrapped lines with one bubble size per page, then
 * shows one page per interval with a tail pointing at the speaker.
 */
public final class SpeechBubble
{
    private String[][] lines; // wrapped text lines
    private int pageIntervalMs; // ms pause between pages
    private int[][] bubbleSizes; // [page][0=width, 1=height]
    private long lastPageTime; // time when the last page was shown
    private int pageIndex; // current page being displayed
    private int fontId; // font used for rendering
    private int fillRed = 255, fillGreen = 255, fillBlue = 255; // fill color
    private int tailLeftX; // left X of the tail triangle
    private int tailRightX; // right X of the tail triangle
    private int bubbleBottom; // bottom Y of bubble
    private int tailBaseY; // base Y of the tail
    private int tailTipX; // tip X of the tail
    private int tailTipY; // tip Y of the tail
    private int charIndex; // current char being processed
    private int centerX; // bubble centered X
    private int topY; // top Y of the bubble

    // Splits text into wrapped lines that fit within the given width
    public final void wrapLines(BaseCanvas engine, String[] textArray, int width, int interval, int unused) {
        BitmapFont font = engine.getFont(1);
        lines = null;
        bubbleSizes = null;
        fontId = 1;
        pageIntervalMs = interval;
        Vector vector = new Vector();
        lastPageTime = 0L;
        // With pageIndex -1 and lastPageTime 0, the first page appears on the first drawBubble
        // call once engine.now exceeds pageIntervalMs.
        pageIndex = -1;
        lines = new String[textArray.length][];
        bubbleSizes = new int[textArray.length][2];

        // A width of 0 means the screen width less 10 pixels.
        if (width == 0)
            width = engine.width - 10;

        // Process each text entry
        for (int t = 0; t < textArray.length; t++) {
            int lineStart = 0, lastBreak = -1, lineWidth = 0, count = 0;
            for (int i = 0; i < textArray[t].length(); i++) {
                char c = textArray[t].charAt(i);
                // Get char width from font
                charIndex = font.charSet.indexOf(c);
                if (charIndex >= 0)
                    lineWidth += 7 * font.glyphMetrics[charIndex][2] / 10;
                // Mark word/punctuation breaks
                if ((i == textArray[t].length() - 1) || (c == ' ') || (c == ',') || (c == '.'))
                    lastBreak = i;
                // Commit line if width exceeded or at end
                if ((i == textArray[t].length() - 1) || (lineWidth > width)) {
                    // A word with no break in the line is cut where it overflows.
                    if (lastBreak < lineStart)
                        lastBreak = i;
                    vector.addElement(textArray[t].substring(lineStart, lastBreak + 1).trim());
                    lineStart = lastBreak + 1;
                    i = lineStart;
                    count++;
                    // Calculate bubble dimensions
                    bubbleSizes[t][0] = Math.max(bubbleSizes[t][0], Math.max(80, lineWidth + 20));
                    bubbleSizes[t][1] = count * font.glyphMetrics[0][3];
                    lineWidth = 0;
                }
            }
            // Store wrapped lines
            String[] wrapped = new String[vector.size()];
            vector.copyInto(wrapped);
            lines[t] = wrapped;
            vector.removeAllElements();
        }
    }

    // Returns true if all pages have been shown
    public final boolean isFinished() {
        // Valid only after wrapLines has set lines. This is true once pageIndex has stepped past
        // the last page.
        return pageIndex == lines.length;
    }

    // Draws the speech bubble
    public final void drawBubble(BaseCanvas engine, Graphics g, int posX, int posY, boolean usePageTime) {
        // Advance page if interval passed
        if (lines != null && pageIndex < lines.length && engine.now > lastPageTime + pageIntervalMs) {
            // pageIndex may reach lines.length, and from then on nothing is drawn.
            pageIndex++;
            lastPageTime = engine.now;
        }
        // A page with no lines still uses up its interval but draws nothing.
        if (pageIndex < lines.length && lines[pageIndex].length > 0) {
            // Offset bubble if speaker is on left
            int offsetX = (posX < engine.width / 2) ? 40 : 0;
            // The clamp keeps the bubble on screen before the offset is added. With screen width
            // 240, bubble width 120 and posX 10, this gives 60, plus 40 makes 100.
            centerX = Math.min(engine.width - (bubbleSizes[pageIndex][0] / 2), Math.max(bubbleSizes[pageIndex][0] / 2, posX)) + offsetX;
            // The bubble sits 20 pixels plus its own height above posY, and is clamped to the top
            // of the screen.
            topY = Math.max(0, posY - bubbleSizes[pageIndex][1] - 20);
            tailLeftX = centerX - 30;
            bubbleBottom = topY + bubbleSizes[pageIndex][1];
            tailRightX = centerX - 10;
            tailBaseY = topY + bubbleSizes[pageIndex][1];
            tailTipX = Math.min(centerX + 30, Math.max(centerX - 50, posX));
            tailTipY = Math.min(engine.height, Math.max(0, posY));
            // Draw bubble border
            g.setColor(0, 0, 0);
            // The black rounded rect is drawn first. The fill drawn 1 pixel inside it leaves a
            // 1-pixel border.
            g.fillRoundRect(centerX - (bubbleSizes[pageIndex][0] / 2), topY, bubbleSizes[pageIndex][0], bubbleSizes[pageIndex][1], 20, 20);
            // Draw tail and fill
            g.setColor(fillRed, fillGreen, fillBlue);
            // The tail is drawn only when its tip lies below the bubble.
            if (tailTipY > bubbleBottom) {
                // The triangle base is 1 pixel inside the bubble, so the following fill joins it
                // without a gap.
                g.fillTriangle(tailLeftX, bubbleBottom - 1, tailRightX, tailBaseY - 1, tailTipX, tailTipY);
            }
            g.fillRoundRect(centerX - (bubbleSizes[pageIndex][0] / 2) + 1, topY + 1, bubbleSizes[pageIndex][0] - 2, bubbleSizes[pageIndex][1] - 2, 18, 18);
            // Draw tail outline
            if (tailTipY > bubbleBottom) {
                g.setColor(0, 0, 0);
                g.drawLine(tailLeftX - 1, bubbleBottom - 1, tailTipX, tailTipY);
                g.drawLine(tailRightX + 1, tailBaseY - 1, tailTipX, tailTipY);
            }
            // Draw wrapped text
            for (int i = 0; i < lines[pageIndex].length; i++) {
                // Lines are spread evenly over the bubble height, starting 2 pixels below the top.
                engine.drawText(g, centerX, topY + ((i * bubbleSizes[pageIndex][1]) / lines[pageIndex].length) + 2, lines[pageIndex][i], null, fontId, Graphics.HCENTER);
            }
        }
    }
}
