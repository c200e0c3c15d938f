package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shows a list of images one at a time: `image` is the one on screen and `index` its 1-based place
 * in the list.
 */
public abstract class ImageSlideshow extends StateHandler {
	protected Image image;

	protected int index = 1;

	public ImageSlideshow(BaseCanvas host) {
		super(host);
	}
}
