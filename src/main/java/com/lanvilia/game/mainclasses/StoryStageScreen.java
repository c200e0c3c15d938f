/*
 * Runs one screen of a staged game as a state machine. updateState and renderState branch on the
 * inherited state field, and handleInput mirrors the same branches. States 1, 2 and 3/4 each build
 * their child object (stage screen, story menu or loading panel) on the first tick after releasing
 * the others, then pass later ticks, frames and keys to it. State 7 moves on to the next layout,
 * saves it and switches to state 11. State 11 is the map screen: it restores path progress from
 * the save store, scrolls the map image and reveals path nodes and dialogs node by node. Every
 * other state falls through to tick, paintState and handleKeys.
 */
package com.lanvilia.game.mainclasses;

import bbs.framework.starter.BBSStarter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FileUtil;
import unnamed.KeyState;
import unnamed.LoadTask;
import unnamed.ObjectScreen;
import unnamed.Pattern;
import unnamed.SaveStore;
import unnamed.Scene;
import unnamed.SoundManager;
import unnamed.SpeechBubble;
import unnamed.BaseCanvas;
import unnamed.Sprite;
import unnamed.StateHandler;
import unnamed.TextCommandHandler;
import unnamed.TileMap;

/**
 * Fields such as state, layoutIndex, panel, screen, menu, objects, tileMap, cells, width and
 * height are not declared here and are used as inherited from ObjectScreen.
 */
public final class StoryStageScreen extends ObjectScreen {

	/**
	 * The -1 in both scroll step counters marks the map as not set up yet; renderState computes
	 * the real counts on the first state 11 frame, and prepareState puts them back to -1 so the
	 * next map visit starts again from the current layoutIndex. visibleNodeCount is how many path
	 * nodes the map loop walks and draws.
	 */
	private int scrollY = 0, scrollX = 0, horizontalScrollSteps = -1, verticalScrollSteps = -1, scrollDeltaX = 0,
			scrollDeltaY = 0, visibleNodeCount = 0;
	private String softKeyLabel = "Pause";
	/**
	 * Pixel offset a path node moves per step; some path segments use half of it (5) or ten times
	 * it (100).
	 */
	private int stepX = 10, stepY = 10;
	private int mapWidth = 0, mapHeight = 0, frameCount = 0;
	/**
	 * Cleared by prepareState, but handleKeys calls it in state 5 without a null check, so it has
	 * to be set again before state 5 input arrives.
	 */
	public Pattern inputHandler;
	/**
	 * Created together on the first frame that draws the path, then reused for every battle node;
	 * each node's wrapLines call replaces their text.
	 */
	private SpeechBubble dialogA, dialogB, dialogC;
	/**
	 * speechTicks counts frames since a dialog began and decides when each bubble appears;
	 * animTicks reveals one more node every 6 frames; blinkTimer runs a 24 frame blink cycle.
	 */
	private int blinkTimer = 0, animTicks = 0, speechTicks = 0; // scroll/dialog timers
	/**
	 * Makes sure the wrapLines setup runs once per node; handleKeys clears it when the map is left
	 * with a key press.
	 */
	private boolean dialogStarted; // dialog sequence started on current node
	private Sprite characterSprite = null; // animated character sprite (lazy init)

	public StoryStageScreen(BBSStarter core) {
		super(core);
	}

	// ─── State factory methods ────────────────────────────────────────────────

	protected final TextCommandHandler createSpawner() {
		return new UnitFactory();
	}

	/**
	 * Called by updateState in state 1 once no stage screen exists.
	 */
	public final Scene createStage() {
		return new MenuScreen(this);
	}

	/**
	 * Called by updateState in states 3 and 4, just before prepareState uses the panel.
	 */
	public final LoadTask createPanel() {
		return new LoadingScreen(this, 4);
	}

	/**
	 * Called by updateState in state 2 once no menu exists.
	 */
	public final StateHandler createMenu() {
		return new StoryScreen(this);
	}

	// ─── Resource list ────────────────────────────────────────────────────────

	public final String[] getResourceNames() {
		return new String[] { "applegaramondblack", "applegaramondwhite", "piecesofeightblack", "piecesofeightwhite", };
	}

	// ─── State setup (loads level from .lev file) ────────────────────────────

	public final void prepareState() {
		// Runs from updateState right after the panel is created, so panel is non-null for every
		// advance call below.
		inputHandler = null;
		System.gc();
		// Resetting to -1 forces the map screen to recompute its scroll for the new layoutIndex on
		// its next visit.
		horizontalScrollSteps = verticalScrollSteps = -1;
		scrollY = scrollX = 0;

		// Read raw level data from .lev file
		byte[] rawBytes = FileUtil.readResource(this, "objects/stage" + String.valueOf(layoutIndex) + ".lev");

		// Parse CSV lines
		String[] rawLines = FileUtil.split(new String(rawBytes), new String(new char[] { '\r', '\n' }));
		// Splits each level line on commas into its own array, giving one field array per line.
		String[][] parsedLines = new String[rawLines.length][];
		for (int i = 0; i < rawLines.length; i++) {
			String[] fields = FileUtil.split(rawLines[i], ",");
			parsedLines[i] = new String[fields.length];
			System.arraycopy(fields, 0, parsedLines[i], 0, fields.length);
		}
		// One Pattern slot for each line of the level file.
		objects = new Pattern[parsedLines.length];

		// Three fixed advances (this one, tile map creation, tile map load) plus one per level
		// line, and six sound loads with Sounds on.
		panel.total = parsedLines.length + 3 + (soundsOn ? 6 : 0);
		// With a 20 line level and sounds on, total is 20 + 3 + 6 = 29, which is exactly the
		// number of advance calls below, so adding or removing a load step needs the same change
		// to this sum.
		panel.advance(this);

		tileMap = new TileMap();
		panel.advance(this);

		tileMap.load(this, layoutIndex, 2, 0, 0, 1, false);
		panel.advance(this);

		// Interpret spawn commands from the level file
		for (int i = 0; i < parsedLines.length; i++) {
			// Each level line goes to the spawner with its line index; the advance after it keeps
			// the loading bar in step with panel.total.
			spawner.handleCommand(this, parsedLines[i], i);
			panel.advance(this);
		}

		// The six loads here are only made when soundsOn, matching the 6 added to panel.total.
		if (soundsOn) {
			SoundManager.loadSound(this, "unk2c", 0);
			panel.advance(this);
			SoundManager.loadSound(this, "slashc", 0);
			panel.advance(this);
			SoundManager.loadSound(this, "uahc", 0);
			panel.advance(this);
			SoundManager.loadSound(this, "start", 0);
			panel.advance(this);
			SoundManager.loadSound(this, "swingc", 0);
			panel.advance(this);
			SoundManager.loadSound(this, "ragec", 0);
			panel.advance(this);
		}
	}

	// ─── State paint ─────────────────────────────────────────────────────────

	public final void paintState(Graphics g) {
		// The tile map is drawn first so that all the text below lands on top of it.
		tileMap.draw(this, g);
		// game over
		if (state == 8) {
			drawText(g, width / 2, height / 4, "GAME OVER", null, 4, Graphics.HCENTER);
		} else if (cells[2][1][0] <= 0 && cells[3][1][0] <= 0) {
			// The ending text needs both cells[2][1][0] and cells[3][1][0] at zero or below and
			// the last layout, 9.
			if (layoutIndex == 9) {
				drawText(g, width / 2, height / 4, "TO BE CONTINUED", null, 4, Graphics.HCENTER);
			}
		}
		// Soft keys
		if (width >= 240 && !pointerTapped) {
			// Soft key labels are only drawn on screens at least 240 wide when pointerTapped is
			// false; the left label is left out in state 8.
			if (state != 8) {
				// The label follows onSoftKey, which resumes from state 6 and pauses from state 5.
				if (state == 6)
					softKeyLabel = "Play";
				else
					softKeyLabel = "Pause";
				drawText(g, 0, height - 20, softKeyLabel, null, 2, Graphics.LEFT | Graphics.BOTTOM);
			}
			// The Menu label is drawn in every state that reaches paintState, including 8;
			// onSoftKey honours key 2 in any state.
			drawText(g, width - 40, height - 20, "Menu", null, 2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	// ─── Key/soft-key handlers ────────────────────────────────────────────────

	public final void handleKeys(KeyState keys, int delta) {
		// Game keys go to inputHandler only in state 5 while at least one of cells[2][1][0] and
		// cells[3][1][0] is still positive; otherwise state 5 ignores them.
		if (state == 5 && (cells[2][1][0] > 0 || cells[3][1][0] > 0))
			inputHandler.handleInput(this, keys);
		else if (state == 8 && keys.pressed) {
			// Leaves game over through state 1, which builds the stage screen with phase
			// nextMenuLevel.
			state = 1;
			// updateState hands this 2 to the new stage screen as its menuLevel and then sets it
			// back to 1.
			nextMenuLevel = 2;
			return;
		} else if (state == 9 && keys.pressed) {
			// back to stage 1
			layoutIndex = 1;
			state = 1;
			// Saving stage 1 means a later map visit restores visibleNodeCount to 2.
			SaveStore localStore;
			(localStore = new SaveStore("Tabuto")).save("stage", String.valueOf(layoutIndex));
			localStore.close();
			return;
		} else if (state == 11 && keys.pressed) {
			// leaving story screen
			dialogStarted = false;
			// These resets let the next map visit start its dialog and node reveal afresh; state 3
			// then makes updateState build a loading panel and load the level for layoutIndex.
			speechTicks = 0;
			visibleNodeCount = 0;
			state = 3;
		}
	}

	/**
	 * Key 1 toggles pause only in states 5 and 6; key 2 returns to the stage screen with menu
	 * level 2 from any state.
	 */
	protected final void onSoftKey(int i) {
		if (i == 1 && (state == 5 || state == 6)) {
			if (state != 6)
				pause();
			else
				resume();
		} else if (i == 2) {
			nextMenuLevel = 2;
			state = 1;
		}
	}

	// ─── State update ────────────────────────────────────────────────────────

	protected final void updateState(int t) {
		// State 0 clears the cache on every tick and does nothing else.
		if (state == 0) {
			clearCache();
			System.gc();
			return;
		}
		// Building a child object and ticking it happen on separate ticks: the first tick without
		// a screen releases the level objects and creates it, and later ticks only call
		// screen.tick.
		if (state == 1) {
			if (screen != null) {
				screen.tick(this, t);
				return;
			}
			objects = null;
			clearCache();
			System.gc();
			screen = createStage();
			// nextMenuLevel is used up here, so only the one screen built after a game over or a
			// Menu key press gets level 2.
			screen.menuLevel = nextMenuLevel;
			nextMenuLevel = 1;
			return;
		}
		if (state == 2) {
			if (menu != null) {
				menu.onTick(this, t);
				return;
			}
			// The stage screen is dropped when the story menu takes over, and after layout 9 the
			// level objects are freed as well.
			screen = null;
			if (layoutIndex == 9) {
				// free the level objects after the last stage
				objects = null;
				clearCache();
				System.gc();
			}
			menu = createMenu();
			return;
		}
		if (state == 3 || state == 4) {
			if (panel != null) {
				panel.update(t);
				return;
			}
			// Every other child object is released before the panel is built, and the whole level
			// then loads on this same tick through prepareState; later ticks only call
			// panel.update.
			screen = null;
			menu = null;
			objects = null;
			clearCache();
			System.gc();
			panel = createPanel();
			prepareState();
			return;
		}
		if (state == 11) {
			// map screen: release resources once and restore path progress from the saved stage
			if (screen == null && menu == null && panel == null && objects == null)
				return;
			screen = null;
			menu = null;
			panel = null;
			objects = null;
			clearCache();
			System.gc();
			SaveStore localStore;
			String s = (localStore = new SaveStore("Tabuto")).load("stage");
			localStore.close();
			// No saved value, an empty string, starts the path at 2 nodes; a stored value that is
			// not a number makes Integer.parseInt throw.
			if (!s.equals("")) {
				int c = Integer.parseInt(s);
				// Each saved stage maps to the node count already reached; saved stage 3 gives 30,
				// and the layout 3 limit of 33 then reveals nodes 30 to 32, ending on its battle
				// node 32; any value not listed gives 84.
				visibleNodeCount = c == 1 ? 2 : c == 2 ? 22 : c == 3 ? 30 : c == 4 ? 34 : c == 5 ? 41 : c == 6 ? 65
						: c == 7 ? 73 : c == 8 ? 80 : 84;
			} else
				visibleNodeCount = 2;
			return;
		}
		if (state == 7) {
			// Moves on to the next layout, saves it so the map and a later start can restore it,
			// and shows the map via state 11.
			objects = null;
			layoutIndex++;
			clearCache();
			System.gc();
			SaveStore localStore;
			(localStore = new SaveStore("Tabuto")).save("stage", String.valueOf(layoutIndex));
			localStore.close();
			state = 11;
			return;
		}
		// Every state not handled above is live play and goes to the inherited tick.
		tick(t);
	}

	// ─── State render ────────────────────────────────────────────────────────

	protected final void renderState(Graphics g) {
		// The branches follow updateState: states 1 to 4 draw their child object when it exists,
		// and state 11 draws the map.
		if (state == 0) {
			return;
		}
		if (state == 1) {
			if (screen != null) {
				g.setColor(0, 0, 0);
				screen.render(this, g);
				return;
			}
			return;
		}
		if (state == 2) {
			if (menu != null) {
				g.setColor(0, 0, 0);
				menu.render(this, g);
			}
			return;
		}
		if (state == 3 || state == 4) {
			if (panel != null) {
				g.setColor(0, 0, 0);
				panel.render(this, g, layoutIndex);
			}
			return;
		}
		if (state == 11) {
			frameCount++;
			// The map setup runs on the first state 11 frame after prepareState reset the
			// counters.
			if (verticalScrollSteps == -1) {
				Image mapImage = loadImage("story/map.png");
				// Both deltas are -8, so each scroll step moves the map 8 pixels, matching the
				// division by 8 below.
				scrollDeltaX = -8;
				scrollDeltaY = -8;
				// set images size
				mapWidth = mapImage.getWidth();
				mapHeight = mapImage.getHeight();
				scrollX = width / 2; // center the map image
				// A map 800 high on a 320 high screen gives (800 - 320) / 8 = 60 steps.
				int totalScrollSteps = (mapHeight - height) / 8; // total scroll steps
				// stepsToStart is taken off the total; layout 1 scrolls all 60 steps, layout 2
				// scrolls 42, and layouts from 8 up use the full count, leaving 0 steps and no
				// scrolling.
				int stepsToStart = layoutIndex == 1 ? 0
						: layoutIndex == 2 ? 18
								: layoutIndex == 3 ? 24
										: layoutIndex == 4 ? 18
												: layoutIndex == 5 ? 12
														: layoutIndex == 6 ? 27
																: layoutIndex == 7 ? 32
																		: (mapHeight - height) / 8;
				// If the map is shorter than the screen this is negative, and since the path is
				// only drawn at exactly 0, neither scrolling nor the path happens.
				verticalScrollSteps = totalScrollSteps - stepsToStart; // set vertical scroll steps
				horizontalScrollSteps = 0; // set horizontal scroll steps
			}
			// Vertical scrolling goes first; horizontal steps only count down once vertical ones
			// run out, and each step waits for everyNth(0L, 90) to return true.
			if (verticalScrollSteps > 0 && BaseCanvas.everyNth(0L, 90)) {
				// For either sign of scrollDeltaY the expression comes out as scrollDeltaY itself,
				// here -8.
				scrollY += scrollDeltaY < 0 ? Math.min(0, scrollDeltaY) : Math.max(0, scrollDeltaY);
				verticalScrollSteps--;
			} else if (horizontalScrollSteps > 0 && BaseCanvas.everyNth(0L, 90)) {
				scrollX += scrollDeltaX < 0 ? Math.min(0, scrollDeltaX) : Math.max(0, scrollDeltaX);
				horizontalScrollSteps--;
			}
			// draw the map
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, width, height);
			g.drawImage(loadImage("story/map.png"), scrollX, scrollY, Graphics.HCENTER | Graphics.TOP);
			// The mapWidth terms cancel, so the first node sits at scrollX + 8.
			int nodeX = scrollX + (mapWidth / 2) + 8 - (mapWidth / 2);
			// With a map 800 high the path starts at scrollY + 700 + 8.
			int nodeY = scrollY + (7 * (mapHeight / 8)) + 8;
			// Path, markers and dialogs appear only once vertical scrolling has finished.
			if (verticalScrollSteps == 0) {
				g.setColor(0, 255, 0);
				Image redDotImage = loadImage("sprites/redDot.png");
				Image battleImage = loadImage("sprites/battle.png");
				Image battleGreyImage = loadImage("sprites/battle2.png");
				// create dialog items
				if (dialogA == null) {
					dialogA = new SpeechBubble();
					dialogB = new SpeechBubble();
					dialogC = new SpeechBubble();
				}
				// highlight visible nodes up to visibleNodeCount
				for (int stepIndex = 0; stepIndex < visibleNodeCount; stepIndex++) {
					int bubbleMaxWidth;
					// Bubbles wrap to 160 pixels on screens wider than 220 and to 80 otherwise,
					// and the dots are drawn only in the 160 case.
					if ((bubbleMaxWidth = width > 220 ? 160 : 80) == 160)
						g.drawImage(redDotImage, nodeX, nodeY, Graphics.HCENTER | Graphics.VCENTER);
					if (stepIndex <= 5) {
						nodeX -= stepX;
						if (stepIndex == 5) {
							g.drawImage(layoutIndex == 1 ? battleImage : battleGreyImage, nodeX, nodeY, Graphics.HCENTER | Graphics.VCENTER);
							// dialogs handled inline for node 1
							if (layoutIndex == 1) {
								// In this node speechTicks starts counting on the frame after
								// setup, while the later nodes also count the setup frame.
								if (!dialogStarted) {
									dialogStarted = true;
									dialogA.wrapLines(this,
											new String[] { "Give  us  your  money  or  you  will  die." },
											bubbleMaxWidth, 10000, 1);
									dialogB.wrapLines(this,
											new String[] { "I  was  too  afraid. I'll  to  soil  one's  underclothes." },
											bubbleMaxWidth, 10000, 1);
								} else {
									speechTicks++;
									// The first bubble shows after 6 ticks and the second after
									// 30; each stops being drawn once its bubble reports finished.
									if (!dialogA.isFinished() && speechTicks > 6) {
										drawCharacter(g, width / 2 - 55, height / 2 - 50, 5);
										dialogA.drawBubble(this, g, width / 2 - 40, height / 2 - 50, true);
									}
									if (!dialogB.isFinished() && speechTicks > 30) {
										drawCharacter(g, width / 2 + 55, height / 2 + 60, 9);
										dialogB.drawBubble(this, g, width / 2 + 40, height / 2 + 60, true);
									}
								}
							}
						}
					} else if (stepIndex > 5 && stepIndex <= 7)
						nodeX -= stepX;
					else if (stepIndex > 7 && stepIndex <= 9) {
						nodeX -= stepX;
						nodeY -= stepY;
					} else if (stepIndex > 9 && stepIndex <= 16)
						nodeY -= stepY;
					else if (stepIndex > 16 && stepIndex <= 18) {
						nodeX += stepX;
						nodeY -= stepY;
					} else if (stepIndex > 18 && stepIndex <= 21)
						nodeY -= stepY;
					else if (stepIndex > 21 && stepIndex <= 23) {
						nodeX -= stepX;
						nodeY -= stepY;
					} else if (stepIndex > 23 && stepIndex <= 26)
						nodeY -= stepY;
					else if (stepIndex > 26 && stepIndex <= 27) {
						// stepX / 2 is 5, a half step sideways.
						nodeX -= stepX / 2;
						nodeY -= stepY;
					} else if (stepIndex > 27 && stepIndex <= 28) {
						nodeY -= stepY;
						if (stepIndex == 28) {
							g.drawImage(layoutIndex == 2 ? battleImage : battleGreyImage, nodeX, nodeY, Graphics.HCENTER | Graphics.VCENTER);
							if (layoutIndex == 2) {
								speechTicks++;
								if (!dialogStarted) {
									dialogStarted = true;
									dialogA.wrapLines(this,
											new String[]{"You  shall  not  pass. Princess  is  mine."},
											bubbleMaxWidth, 10000, 1);
									dialogB.wrapLines(this,
											new String[]{
													"Haven't  you  heard.  Princess  doesn't  like  bald."},
											bubbleMaxWidth, 10000, 1);
								} else {
									if (!dialogA.isFinished() && speechTicks > 6) {
										drawCharacter(g, width / 2 - 55, height / 2 - 50, 6);
										dialogA.drawBubble(this, g, width / 2 - 40, height / 2 - 55, true);
									}
									// Later nodes hold the second speaker back until 36 ticks
									// instead of 30.
									if (!dialogB.isFinished() && speechTicks > 36) {
										drawCharacter(g, width / 2 + 55, height / 2 + 60, 9);
										dialogB.drawBubble(this, g, width / 2 + 40, height / 2 + 60, true);
									}
								}
							}
						}
					} else if (stepIndex > 28 && stepIndex <= 32) {
						nodeY -= stepY;
						if (stepIndex == 32) {
							g.drawImage(layoutIndex == 3 ? battleImage : battleGreyImage, nodeX, nodeY, Graphics.HCENTER | Graphics.VCENTER);
							if (layoutIndex == 3) {
								speechTicks++;
								if (!dialogStarted) {
									dialogStarted = true;
									dialogA.wrapLines(this,
											new String[] { "Now  I will  crush  you" }, bubbleMaxWidth,
											10000, 1);
									dialogB.wrapLines(this,
											new String[] { "Did you  didn't  take the your  lesson?" },
											bubbleMaxWidth, 11000, 1);
								} else {
									if (!dialogA.isFinished() && speechTicks > 6) {
										drawCharacter(g, width / 2 - 55, height / 2 - 50, 5);
										dialogA.drawBubble(this, g, width / 2 - 40, height / 2 - 55,
												true);
									}
									if (!dialogB.isFinished() && speechTicks > 30) {
										drawCharacter(g, width / 2 + 55, height / 2 + 60, 9);
										dialogB.drawBubble(this, g, width / 2 + 40, height / 2 + 60,
												true);
									}
								}
							}
						}
					} else if (stepIndex > 32 && stepIndex <= 33)
						nodeX += stepX;
					else if (stepIndex > 33 && stepIndex <= 37)
						nodeY += stepY;
					else if (stepIndex > 37 && stepIndex <= 39) {
						nodeX += stepX / 2;
						nodeY += stepY;
						if (stepIndex == 39) {
							g.drawImage(layoutIndex == 4 ? battleImage : battleGreyImage, nodeX, nodeY, Graphics.HCENTER | Graphics.VCENTER);
							if (layoutIndex == 4) {
								speechTicks++;
								if (!dialogStarted) {
									dialogStarted = true;
									dialogA.wrapLines(this,
											new String[]{" Right  now  give  us  y..."},
											bubbleMaxWidth, 10000, 1);
									dialogB.wrapLines(this,
											new String[]{"Yeah  yeah  I  know  allready."},
											bubbleMaxWidth, 11000, 1);
								} else {
									if (!dialogA.isFinished() && speechTicks > 6) {
										drawCharacter(g, width / 2 - 55, height / 2 - 50, 5);
										dialogA.drawBubble(this, g, width / 2 - 40, height / 2 - 55,
												true);
									}
									if (!dialogB.isFinished() && speechTicks > 30) {
										drawCharacter(g, width / 2 + 55, height / 2 + 60, 9);
										dialogB.drawBubble(this, g, width / 2 + 40, height / 2 + 60,
												true);
									}
								}
							}
						}
					} else if (stepIndex > 39 && stepIndex <= 43)
						nodeY += stepY;
					else if (stepIndex > 43 && stepIndex <= 46) {
						nodeX += stepX;
						nodeY += stepY / 2;
					} else if (stepIndex > 46 && stepIndex <= 51)
						nodeX += stepX;
					else if (stepIndex > 51 && stepIndex <= 53) {
						nodeX += stepX;
						nodeY -= stepY;
						if (stepIndex == 53) {
							g.drawImage(layoutIndex == 5 ? battleImage : battleGreyImage, nodeX, nodeY, Graphics.HCENTER | Graphics.VCENTER);
							if (layoutIndex == 5) {
								speechTicks++;
								if (!dialogStarted) {
									dialogStarted = true;
									// This node runs three speakers, shown after 6, 30 and 50
									// ticks.
									dialogA.wrapLines(this, new String[] { "Aarrg!" }, 0, 10000, 1);
									dialogB.wrapLines(this,
											new String[]{
													"You will be Boba's diner and I will take princess."},
											bubbleMaxWidth, 10000, 1);
									dialogC.wrapLines(this,
											new String[]{
													"Boba  has  more  change  with  the  princess."},
											bubbleMaxWidth, 10000, 1);
								} else {
									if (!dialogA.isFinished() && speechTicks > 6) {
										drawCharacter(g, width / 2 - 60, height / 2 + 20, 11);
										dialogA.drawBubble(this, g, width / 2 - 55, height / 2 + 20,
												true);
									}
									if (!dialogB.isFinished() && speechTicks > 30) {
										drawCharacter(g, width / 2 - 55, height / 2 - 30, 2);
										dialogB.drawBubble(this, g, width / 2 - 40, height / 2 - 30,
												true);
									}
									if (!dialogC.isFinished() && speechTicks > 50) {
										drawCharacter(g, width / 2 + 55, height - 30, 9);
										dialogC.drawBubble(this, g, width / 2 + 40, height - 30,
												true);
									}
								}
							}
						}
					} else if (stepIndex > 53 && stepIndex <= 57)
						nodeY -= stepY;
					else if (stepIndex > 57 && stepIndex <= 68) {
						nodeX += stepX / 2;
						nodeY -= stepY;
					} else if (stepIndex > 68 && stepIndex <= 71) {
						nodeY -= stepY;
						if (stepIndex == 71) {
							g.drawImage(layoutIndex == 6 ? battleImage : battleGreyImage, nodeX, nodeY, Graphics.HCENTER | Graphics.VCENTER);
							if (layoutIndex == 6) {
								speechTicks++;
								if (!dialogStarted) {
									dialogStarted = true;
									dialogA.wrapLines(this,
											new String[]{
													"My  Gollem   will  crush  you.",
													"What?  What?  What  did  it  say?"},
											bubbleMaxWidth, 6500, 1);
									dialogB.wrapLines(this,
											new String[]{"Gollem?", "Aaarrrrg?",
													" He  said  he  loves  you  just  forget  about  the  princess."},
											bubbleMaxWidth, 5000, 1);
									dialogC.wrapLines(this,
											new String[] { "  Aaarrrrg", "  A..." },
											bubbleMaxWidth, 4000, 1);
								} else {
									if (!dialogA.isFinished() && speechTicks > 6) {
										drawCharacter(g, width / 2 - 60, height / 2 - 30, 3);
										dialogA.drawBubble(this, g, width / 2 - 55, height / 2 - 30,
												true);
									}
									if (!dialogB.isFinished() && speechTicks > 36) {
										drawCharacter(g, width / 2 + 55, height / 2 + 60, 9);
										dialogB.drawBubble(this, g, width / 2 + 40, height / 2 + 60,
												true);
									}
									// The third speaker here appears after 60 ticks, the latest of
									// any node.
									if (!dialogC.isFinished() && speechTicks > 60) {
										drawCharacter(g, width / 2 - 55, height - 30, 8);
										dialogC.drawBubble(this, g, width / 2 - 40, height - 30,
												true);
									}
								}
							}
						}
					} else if (stepIndex > 71 && stepIndex <= 73)
						nodeX -= stepX;
					else if (stepIndex > 73 && stepIndex <= 78) {
						nodeX -= stepX;
						nodeY -= stepY;
						if (stepIndex == 78) {
							g.drawImage(layoutIndex == 7 ? battleImage : battleGreyImage, nodeX, nodeY, Graphics.HCENTER | Graphics.VCENTER);
							if (layoutIndex == 7) {
								speechTicks++;
								if (!dialogStarted) {
									dialogStarted = true;
									dialogA.wrapLines(this,
											new String[]{
													"Registrations  closed.  Go  away.",
													"Now   Go  away."},
											bubbleMaxWidth, 3000, 1);
									dialogB.wrapLines(this,
											new String[] { "I  don't  care!" }, bubbleMaxWidth,
											5000, 1);
								} else {
									if (!dialogA.isFinished() && speechTicks > 6) {
										drawCharacter(g, width / 2 - 55, height / 2 - 50, 10);
										dialogA.drawBubble(this, g, width / 2 - 40, height / 2 - 55,
												true);
									}
									if (!dialogB.isFinished() && speechTicks > 36) {
										drawCharacter(g, width / 2 + 55, height / 2 + 60, 9);
										dialogB.drawBubble(this, g, width / 2 + 40, height / 2 + 60,
												true);
									}
								}
							}
						}
					} else if (stepIndex > 78 && stepIndex <= 80) {
						nodeX += stepX;
						nodeY -= stepY;
					} else if (stepIndex > 80 && stepIndex <= 81) {
						nodeX += stepX / 2;
						nodeY -= stepY;
					} else if (stepIndex > 81 && stepIndex <= 82)
						nodeY -= stepY;
					else if (stepIndex > 82 && stepIndex <= 84) {
						nodeX -= stepX / 2;
						nodeY -= stepY;
						if (stepIndex == 84) {
							// The marker is drawn 100 pixels left and 40 up from the node point,
							// and the next index moves the node 100 left and 20 down.
							g.drawImage(layoutIndex == 8 ? battleImage : battleGreyImage, nodeX
									- stepX * 10, nodeY - (stepY << 2), Graphics.HCENTER | Graphics.VCENTER);
							if (layoutIndex == 8) {
								speechTicks++;
								if (!dialogStarted) {
									dialogStarted = true;
									dialogA.wrapLines(this,
											new String[] { "Where do you think you are going?",
													"Catch  him" }, bubbleMaxWidth, 5000, 1);
									dialogB.wrapLines(this, new String[] { "Shut up" },
											bubbleMaxWidth, 5000, 1);
								} else {
									if (!dialogA.isFinished() && speechTicks > 6) {
										drawCharacter(g, width / 2 - 55, height / 2 - 50, 13);
										dialogA.drawBubble(this, g, width / 2 - 40, height / 2 - 55,
												true);
									}
									if (!dialogB.isFinished() && speechTicks > 36) {
										drawCharacter(g, width / 2 + 55, height / 2, 9);
										dialogB.drawBubble(this, g, width / 2 + 40, height / 2, true);
									}
								}
							}
						}
					} else if (stepIndex > 84 && stepIndex <= 85) {
						nodeX -= stepX * 10;
						nodeY += stepY << 1;
					}
					// the last entry and the ending from story
					else if (stepIndex > 85 && stepIndex <= 87) {
						nodeX += stepX;
						nodeY += stepY / 2;
						if (stepIndex == 87) {
							g.drawImage(layoutIndex == 9 ? battleImage : battleGreyImage, nodeX, nodeY, Graphics.HCENTER | Graphics.VCENTER);
							// This dialog is not gated on layoutIndex: it starts whenever the
							// count reaches 88, and the second speaker is drawn first but only
							// after 36 ticks.
							speechTicks++;
							if (!dialogStarted) {
								dialogStarted = true;
								dialogA.wrapLines(this,
										new String[]{
												"Heyyy  princess.! I'll  fight  for  you  and  you'll  take  away  our  house.",
												"Shut  up  idiot"},
										bubbleMaxWidth, 5000, 1);
								dialogB.wrapLines(this,
										new String[]{
												"Know  your  place  you  stupid  barbarian.  Would  you  like  to  taste  my  sword?"},
										bubbleMaxWidth, 9000, 1);
							} else {
								if (!dialogB.isFinished() && speechTicks > 36) {
									drawCharacter(g, width / 2 - 55, height / 2 - 40, 1);
									dialogB.drawBubble(this, g, width / 2 - 40, height / 2 - 45,
											true);
								}
								if (!dialogA.isFinished() && speechTicks > 6) {
									drawCharacter(g, width / 2 + 55, height / 2 + 70, 9);
									dialogA.drawBubble(this, g, width / 2 + 40, height / 2 + 70,
											true);
								}
							}
						}
					}
				}
				// Every 6 frames one more node is revealed until the limit for the current layout;
				// layout 2 stops at 29 so its battle node 28 is the last drawn, and starting from
				// the restored 22 that takes 42 frames.
				animTicks++;
				if (animTicks == 6) {
					visibleNodeCount = visibleNodeCount < (layoutIndex == 1 ? 6 : layoutIndex == 2 ? 29
							: layoutIndex == 3 ? 33 : layoutIndex == 4 ? 40 : layoutIndex == 5 ? 54
									: layoutIndex == 6 ? 72 : layoutIndex == 7 ? 79 : layoutIndex == 8 ? 85 : 88) ? visibleNodeCount + 1
							: visibleNodeCount;
					animTicks = 0;
				}
			}
			// blink the fire prompt
			if (width >= 220) {
				blinkTimer++;
				if (blinkTimer < 12) {
					drawText(g, width / 2 - 40, height - 30, "Press Fire", null, 2, Graphics.HCENTER | Graphics.BOTTOM);
					return;
				} else if (blinkTimer == 24)
					blinkTimer = 0;
			}
			return;
		}
		// Only states not handled above reach the in-game paint.
		paintState(g);
	}

	/**
	 * Draws a character portrait frame at the given screen position.
	 * The sprite is lazy-initialised on first call.
	 */
	private void drawCharacter(Graphics g, int x, int y, int frame) {
		// The sprite is built once with one animation per character index 0 to 11, plus index 12
		// added with its flag true; setState then picks that animation by the frame argument.
		if (characterSprite == null) {
			characterSprite = new Sprite(this, "sprites/characters.sif", 3, 3 + 2, 0, 0, 0, 0);
			// one animation per character frame
			for (int ci = 0; ci < 12; ci++)
				characterSprite.addFrame(new int[]{ci}, 0, false);
			characterSprite.addFrame(new int[]{12}, 0, true);
		}
		characterSprite.setState(frame, 0);
		characterSprite.x = x;
		characterSprite.y = y;
		characterSprite.draw(this, g);
	}

	// ─── Key handler (dispatches to the active state, else calls handleKeys) ──

	public final void handleInput(KeyState keys, int key) {
		// The branches follow updateState; from state 1 on, keys are passed on only while
		// repeatAllowed is true, and states beyond 4 go to handleKeys.
		if (state == 0)
			return;
		if (state == 1) {
			if (screen != null && repeatAllowed)
				screen.onEvent(this, keys);
			return;
		}
		if (state == 2) {
			if (menu != null && repeatAllowed)
				menu.handleInput(this, keys);
			return;
		}
		if (state == 3 || state == 4) {
			if (panel != null && repeatAllowed)
				panel.onEvent(this, keys);
			return;
		}
		if (!repeatAllowed)
			return;
		handleKeys(keys, key);
	}
}
