/*
 * Renders a loading panel: an animated background picked by the inherited kind, a black box with a
 * one-pixel white frame, and either a progress bar under "Loading N" or "Level N" with "Ready"
 * once progress reaches total. In state 4, fire or double fire calls finish, which also clears
 * both cached captions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class LoadingPanel extends LoadTask
{
	private String loadingText;
	private String levelText;
	private int tick;
	private int timer;
	private int barGreen;
	private int phaseStep;
	private int lineY;
	private int pulse;

	public LoadingPanel(BaseCanvas canvas, int type)
	{
		super(canvas, type);
	}

	/**
	 * delta steps 30 per game pass, so tick runs 1, 3, 4, 6 and so on, about 1.5 per pass, and
	 * drops to 0 when delta wraps.
	 */
	public void update(int delta)
	{
		this.tick = delta / 20;
	}

	public void init()
	{
		this.timer = 0;
		this.barGreen = 200;
		this.phaseStep = 0;
	}

	public void render(BaseCanvas canvas, Graphics graphics, int layoutIndex)
	{
		// The percent is also the bar's width in pixels: 3 of 12 gives 25. With total 0 the
		// divisor is 1, so any positive progress counts as done.
		int loadPercent = 100 * this.progress / Math.max(1, this.total);
		if (loadPercent < 100)
		{
			// Each caption is built once with the layoutIndex of that moment and kept until finish
			// clears it.
			if (this.loadingText == null)
			{
				this.loadingText = "Loading " + String.valueOf(layoutIndex);
			}
		}
		else if (this.levelText == null)
		{
			this.levelText = "Level " + String.valueOf(layoutIndex);
		}
		
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, canvas.width, canvas.height);

		// Kinds 1 to 4 draw a background; any other kind leaves it black.
		switch (this.kind)
		{
			// bubbles
			case 1:
			{
				for (int bubbleRadius = 6; bubbleRadius < 60; ++bubbleRadius)
				{
					graphics.setColor(
						(tick + bubbleRadius * 127) % 777 % 256,
						(tick + bubbleRadius * 227) % 917 % 256,
						(tick + bubbleRadius * 327) % 313 % 256
					);
					// Positions wrap over the canvas size plus twice the radius and shift back by
					// the radius, so bubbles also sit partly or wholly past the edges.
					graphics.fillArc(
						(tick + bubbleRadius * 127) % 1777 % (canvas.width + bubbleRadius * 2) - bubbleRadius,
						(tick + bubbleRadius * 327) % 1123 % (canvas.height + bubbleRadius * 2) - bubbleRadius,
						bubbleRadius, bubbleRadius, 0, 360
					);
				}

				break;
			}

			// chess
			case 2:
			{
				// Triangles from the top-left corner shrink in 20 px steps, largest first so each
				// band stays visible; colours alternate by band and swap every 10 ticks.
				for (int size = 2 * Math.max(canvas.width, canvas.height); size > 0; size -= 20)
				{
					if (((size / 20 % 2 + tick / 10 % 2) % 2) == 0)
					{
						graphics.setColor(255, 200, 0);
					}
					else
					{
						graphics.setColor(0, 0, 0);
					}

					graphics.fillTriangle(0, 0, 0, size, size, 0);
				}

				break;
			}


			// stripes
			case 3:
			{
				for (int stripeNum = 0; stripeNum < 60; ++stripeNum)
				{
					lineY = (tick + stripeNum * 12171) % 1777 % canvas.height;
					graphics.setColor(
						(tick + stripeNum * 127) % 777 % 256,
						(tick + stripeNum * 127) % 777 % 256,
						(tick + stripeNum * 127) % 777 % 256
					);
					graphics.drawLine(0, lineY, canvas.width, lineY);
				}

				break;
			}

			// pulse
			case 4:
			{
				for (int pulseNum = 0; pulseNum < 60; ++pulseNum)
				{
					lineY = (tick + pulseNum * 23741) / 60;
					pulse = (tick + pulseNum) % 30;
					graphics.setColor(
						(tick + pulseNum * 77) % 777 % 256,
						0, 0
					);
					graphics.fillRoundRect(
						(lineY + pulseNum * 177) % canvas.width - pulse,
						(lineY + pulseNum * 321) % canvas.height - pulse,
						pulse * 2, pulse * 2, 10, 10
					);
				}

				break;
			}
		}

		graphics.setColor(255, 255, 255);
		graphics.fillRect(20, 20, canvas.width - 40, canvas.height - 40);

		graphics.setColor(0, 0, 0);
		graphics.fillRect(21, 21, canvas.width - 42, canvas.height - 42);
		
		if (loadPercent < 100)
		{
			canvas.drawText(
				graphics,
				canvas.width / 2,
				canvas.height / 2 - 20,
				loadingText,
				null, 4, Graphics.HCENTER
			);

			graphics.setColor(82, 97, 82);
			graphics.fillRect(canvas.width / 2 - 50, canvas.height / 2, 100, 4);

			graphics.setColor(0, barGreen, 0);
			graphics.fillRect(canvas.width / 2 - 50, canvas.height / 2, loadPercent, 4);

			graphics.setColor(0, 0, 0);
			graphics.drawRect(canvas.width / 2 - 50, canvas.height / 2, 100, 4);
		}
		else
		{
			canvas.drawText(
				graphics,
				canvas.width / 2,
				canvas.height / 2 - 30,
				levelText,
				null, 1, Graphics.HCENTER
			);
			canvas.drawText(
				graphics,
				canvas.width / 2,
				canvas.height / 2 + 10,
				"Ready",
				null, 3, Graphics.HCENTER
			);
		}
	}

	public void onEvent(BaseCanvas canvas, KeyState keys)
	{
		if (keys.fire || keys.doubleFire)
		{
			if (canvas.state == 4)
			{
				finish(canvas);
			}
		}
	}

	protected void finish(BaseCanvas canvas)
	{
		super.finish(canvas);

		this.loadingText = null;
		this.levelText = null;
	}
}
