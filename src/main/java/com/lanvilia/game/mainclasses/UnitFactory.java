/*
 * Turns one parsed text command into a game object on the stage: fields[0] names the unit type,
 * the remaining fields give sprite names and coordinates, and each branch builds a Sprite array
 * and passes the new object to addObject. Animation names become paths of the form
 * sprites/<name>.sif. A type that matches no branch adds nothing.
 */
package com.lanvilia.game.mainclasses;

import unnamed.ArrowScene;
import unnamed.BossPatternOne;
import unnamed.BossPatternTwo;
import unnamed.CombatLevel;
import unnamed.ComboController;
import unnamed.ComboScene;
import unnamed.IntroScene;
import unnamed.ObjectScreen;
import unnamed.Sprite;
import unnamed.SplashObject;
import unnamed.StatusPanel;
import unnamed.TextCommandHandler;

public final class UnitFactory extends TextCommandHandler
{
	public final void handleCommand(ObjectScreen stage, String[] fields, int uid) 
	{
		// Non-numeric coordinate fields make Integer.parseInt throw NumberFormatException, and too
		// few fields cause an ArrayIndexOutOfBoundsException; neither is caught here.
		String type = fields[0];
				
		int ind, dir, x, y;
		String anim1, anim2, anim3;
		
		if (type.equals("Tabuto"))
		{
			// Each character entry ends its sprite array with golge.sif.
			stage.addObject(new BossPatternTwo
							(
								new Sprite[] {
												new Sprite(stage, "sprites/tabuto.sif", 5, 3, 0, 0, 0, 0),
												new Sprite(stage, "sprites/effect.sif", 5, 1, 0, 0, 0, 0),
												new Sprite(stage, "sprites/range.sif", 7, 1, 0, 0, 0, 0),
												new Sprite(stage, "sprites/golge.sif", 1, 1, 0, 0, 0, 0)
												},
								1,
								uid
							));
		}
		else if (type.equals("Suited"))
		{
			// Three animation names come first, then x, y and direction in fields 4 to 6.
			anim1 = fields[1];
			anim2 = fields[2];
			anim3 = fields[3];
			x = Integer.parseInt(fields[4]);
			y = Integer.parseInt(fields[5]);
			dir = Integer.parseInt(fields[6]);
			
			// The sprite order differs from the field order: anim3 comes before anim1 and anim2.
			stage.addObject(new CombatLevel
							(
								new Sprite[] {
												new Sprite(stage, "sprites/e_effect1.sif", 1, 1, 0, 0, 0, 0),
												new Sprite(stage, "sprites/" + anim3 + ".sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/kan.sif", 3, 1, 0, 0, 0, 0),
												new Sprite(stage, "sprites/" + anim1 + ".sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/" + anim2 + ".sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/golge.sif", 1, 1, 0, 0, 0, 0),
												},
												x,
												y,
												dir,
												2,
												uid
											)
			);
		}
		else if (type.equals("Pikeman"))
		{
			anim1 = fields[1];
			anim2 = fields[2];
			anim3 = fields[3];
			x = Integer.parseInt(fields[4]);
			y = Integer.parseInt(fields[5]);
			dir = Integer.parseInt(fields[6]);
			
			stage.addObject(new BossPatternOne
							(
								new Sprite[] {
												new Sprite(stage, "sprites/" + anim3 + ".sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/" + anim1 + ".sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/" + anim2 + ".sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/golge.sif", 1, 1, 0, 0, 0, 0)
												},
												x,
												y,
												dir,
												8,
												uid
											)
			);
		}
		else if (type.equals("Prens"))
		{
			// With only two names, x, y and direction move to fields 3 to 5. For Prens walk hit 40
			// 80 1 the array holds hit.sif then walk.sif, with x 40, y 80 and direction 1.
			anim1 = fields[1];
			anim2 = fields[2];
			x = Integer.parseInt(fields[3]);
			y = Integer.parseInt(fields[4]);
			dir = Integer.parseInt(fields[5]);
			
			stage.addObject(new ArrowScene
							(
								new Sprite[] {
												new Sprite(stage, "sprites/" + anim2 + ".sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/" + anim1 + ".sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/golge.sif", 1, 1, 0, 0, 0, 0)
												},
												x,
												y,
												dir,
												10,
												uid
											)
			);
		}
		else if (type.equals("GrandEnemy"))
		{
			// One name, then x, y and direction in fields 2 to 4; the effect sprite is fixed.
			anim1 = fields[1];
			x = Integer.parseInt(fields[2]);
			y = Integer.parseInt(fields[3]);
			dir = Integer.parseInt(fields[4]);
			
			// Same object type as Prens, told apart by the constant after direction: 7 here and 10
			// there.
			stage.addObject(new ArrowScene
							(
								new Sprite[] {
												new Sprite(stage, "sprites/s_effect.sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/" + anim1 + ".sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/golge.sif", 1, 1, 0, 0, 0, 0)
												},
												x,
												y,
												dir,
												7,
												uid
											)
			);
		}
		else if (type.equals("Helmeted"))
		{
			anim1 = fields[1];
			anim2 = fields[2];
			anim3 = fields[3];
			x = Integer.parseInt(fields[4]);
			y = Integer.parseInt(fields[5]);
			dir = Integer.parseInt(fields[6]);
			
			stage.addObject(new ComboController
							(
								new Sprite[] {
												new Sprite(stage, "sprites/pEffect.sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/" + anim3 + ".sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/" + anim1 + ".sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/" + anim2 + ".sif", 4, 2, 0, 0, 0, 0),
												new Sprite(stage, "sprites/golge.sif", 1, 1, 0, 0, 0, 0)
												},
												x,
												y,
												dir,
												9,
												uid
											)
			);
		}
		else if (type.equals("GameBar"))
		{			
			// GameBar and GameBarOn read no fields beyond the type.
			stage.addObject(new SplashObject
			(
				new Sprite[] {new Sprite(stage, "sprites/gameBar.sif", 1, 1, 0, 0, 0, 0)},
				3,
				uid
			));
		}
		else if (type.equals("GameBarOn"))
		{
			stage.addObject(new IntroScene(
				new Sprite[] {new Sprite(stage, "sprites/gameBarOn.sif", 1, 1, 0, 0, 0, 0)},
					5,
					uid
				)
			);
		}
		else if (type.equals("Arrows"))
		{
			// The cast means Arrows works only on a StoryStageScreen stage.
			StoryStageScreen temp = (StoryStageScreen)stage;
			
			// ind is 1-based into stage.objects, so its target must have been added earlier: ind 2
			// picks objects[1].
			ind = Integer.parseInt(fields[1]);
			x = Integer.parseInt(fields[2]);
			y = Integer.parseInt(fields[3]);
			dir = Integer.parseInt(fields[4]);
			
			// The handler is kept in inputHandler and is also added to the stage.
			temp.inputHandler = ComboScene.create(stage, 4, uid, stage.objects[ind - 1], x, y, dir);
			stage.addObject(temp.inputHandler);			
		}
		else if (type.equals("EnergyBar"))
		{
			x = Integer.parseInt(fields[1]);
			y = Integer.parseInt(fields[2]);
			
			// The constructor takes y before x, the reverse of the order the fields are parsed in.
			stage.addObject(new StatusPanel(stage,
				new Sprite[] {	new Sprite(stage, "sprites/enemybar.sif", 1, 1, 0, -100, 0, 0),
								new Sprite(stage, "sprites/tbar.sif", 1, 1, 0, -100, 0, 0),
								new Sprite(stage, "sprites/characters.sif", 3, 5, 0, 0, 0, 0)},
								y, 6, x, uid));
		}
	}
}
