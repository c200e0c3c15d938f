/*
 * Visits stages 1 to 3 in one game and checks the class of each stage's left and right enemy
 * against types. It then drives each pair through idle, a swing after a missed round, a hurt after
 * blows written straight into the round's results, and death. body and shadow pick out the pieces
 * whose state and visibility are checked.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** Stages 1 to 3 hold every enemy type; each idles, swings, is hurt and dies. */
public class EnemyTypesTest {
	/** The piece of an enemy that its pattern reads its state and place from. */
	static Sprite body(Pattern enemy) {
		// CombatLevel reads piece 3, ComboController piece 2, and every other type piece 1.
		return enemy.sprites[enemy instanceof CombatLevel ? 3 : enemy instanceof ComboController ? 2 : 1];
	}

	static Sprite shadow(Pattern enemy) {
		return enemy.sprites[enemy.sprites.length - 1];
	}

	static void idleWithShadowAndEffects(Pattern enemy) throws Exception {
		await("the enemy", () -> body(enemy).visible && body(enemy).state == 1);
		// Once the body idles, every piece must be visible, the shadow included.
		for (Sprite piece : enemy.sprites) {
			assertTrue(piece.visible);
		}
	}

	@Test
	public void everyEnemyTypeIdlesSwingsIsHurtAndDies() throws Exception {
		start();
		playStageOne();
		String[][] types = { { "CombatLevel", "BossPatternOne" }, { "ArrowScene", "ArrowScene" },
				{ "ComboController", "CombatLevel" } };
		for (int stage = 1; stage <= 3; stage++) {
			if (stage > 1) {
				continueAt(stage);
				playFromMap();
			}
			Pattern left = unit(1), right = unit(2);
			assertEquals(types[stage - 1][0], left.getClass().getSimpleName());
			assertEquals(types[stage - 1][1], right.getClass().getSimpleName());
			idleWithShadowAndEffects(left);
			idleWithShadowAndEffects(right);

			playRound(WRONG_ROUND);
			await("the swings", () -> body(left).state == 2 && body(right).state == 2);
			await("the results taken", () -> game.counters[1][0] == 0 && game.counters[1][1] == 0
					&& game.counters[1][2] == 0 && unit(0).sprites[0].state == 1 && body(left).state == 1
					&& body(right).state == 1);

			// the hero's blows of a round played right: left (code 1), then right (code 4)
			int leftEnergy = game.cells[2][1][0], rightEnergy = game.cells[3][1][0];
			// Writes the results of a right round by hand: blow codes 1 and 4 in row 0, and result
			// 1 for both notes in row 1.
			game.counters[0][0] = 1;
			game.counters[0][1] = 4;
			game.counters[1][1] = 1;
			game.counters[1][0] = 1;
			await("the left one hurt", () -> body(left).state == 3);
			await("the right one hurt", () -> body(right).state == 3);
			await("their energy", () -> game.cells[2][1][0] < leftEnergy && game.cells[3][1][0] < rightEnergy);

			hurt(2, 156);
			hurt(3, 156);
			await("the deaths", () -> body(left).state == 4 && body(right).state == 4);
			// Each death must also hide that enemy's shadow.
			assertFalse(shadow(left).visible || shadow(right).visible);
		}
	}
}
