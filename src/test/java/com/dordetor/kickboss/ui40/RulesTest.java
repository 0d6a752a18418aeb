/*
 * Checks the rules the jobs rest on, one at a time: score thresholds for tier and grade, what
 * tiers unlock, boss speed by grade, the boss hit box, field bounds, hurt stages, loss on timeout,
 * tier-only unlocks and the splitting of boss lines. One MIDlet started in start serves the tests
 * that only build objects; tests that play a round start their own Phone.
 */
package com.dordetor.kickboss.ui40;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest {
	static KickBossMIDlet midlet;

	@BeforeClass
	public static void start() throws Exception {
		midlet = new Phone().midlet;
		// Tests here build canvases directly, so they are given a blank 36 by 36 face to draw
		// with.
		midlet.bossFace = Image.createImage(36, 36);
	}

	@Test
	public void tierAndGradeStartAtTheirScores() {
		// Each entry is the first score of its tier, so one less gives the tier below: 8 gives 3,
		// 7 gives 2.
		int[] tierStarts = {3, 5, 8, 12, 15, 18, 22, 26, 30, 35, 40, 45, 50, 60, 80};
		for (int tier = 1; tier <= 15; tier++) {
			assertEquals(tier - 1, util.getTierFromScore(tierStarts[tier - 1] - 1));
			assertEquals(tier, util.getTierFromScore(tierStarts[tier - 1]));
		}
		int[] gradeStarts = {1, 3, 5, 7, 9, 10, 12, 14};
		for (int grade = 1; grade <= 8; grade++) {
			assertEquals(grade - 1, util.getGradeFromScore(gradeStarts[grade - 1] - 1));
			assertEquals(grade, util.getGradeFromScore(gradeStarts[grade - 1]));
		}
	}

	@Test
	public void higherTierUnlocksFacePartsAndItems() {
		// Pairs of tier and maxPart: the part limit steps up at tiers 2, 6 and 11. The item pairs
		// below step up at 4, 8, 13 and 15.
		int[][] maxPartByTier = {{1, 2}, {2, 3}, {5, 3}, {6, 4}, {10, 4}, {11, 5}};
		for (int[] row : maxPartByTier) {
			midlet.tier = row[0];
			assertEquals(row[1], new SetFullCanvas(midlet, 0, "阿呆", true).maxPart);
		}
		int[][] itemTypesByTier = {{3, 2}, {4, 3}, {7, 3}, {8, 4}, {12, 4}, {13, 5}, {14, 5}, {15, 6}};
		for (int[] row : itemTypesByTier) {
			midlet.tier = row[0];
			assertEquals(row[1], new GameFullCanvas(midlet, 3).maxItemType);
		}
	}

	@Test
	public void higherGradeMakesFasterBoss() {
		int[] speeds = {2, 3, 4, 4, 5, 6, 7, 8, 9};
		for (int grade = 0; grade <= 8; grade++) {
			Boss boss = new Boss(Image.createImage(54, 62), 230, 50);
			boss.setLevel(grade);
			assertEquals(speeds[grade], boss.maxSpeedX);
			// Grades 0 and 1 share kind 1.
			assertEquals(Math.max(1, grade), boss.kind);
			assertEquals(grade >= 5, boss.enraged);
		}
		Boss boss = new Boss(Image.createImage(54, 62), 230, 50);
		boss.setLevel(8);
		// One update at grade 8 sets speedX to -9, full speed to the left.
		boss.update();
		assertEquals(-9, boss.speedX);
	}

	@Test
	public void bossIsHitOnlyInsideItsBody() {
		// Boss at 95, 50 with a 54 by 62 image is hit for x 104 to 140 and y 70 to 106 inclusive;
		// each edge is checked from both sides.
		Boss boss = new Boss(Image.createImage(54, 62), 95, 50);
		assertTrue(boss.hitTest(104, 70));
		assertTrue(boss.hitTest(140, 106));
		assertFalse(boss.hitTest(103, 80));
		assertFalse(boss.hitTest(141, 80));
		assertFalse(boss.hitTest(120, 69));
		assertFalse(boss.hitTest(120, 107));
	}

	@Test
	public void throwerAndBossStayOnTheField() {
		Player thrower = new Player(Image.createImage(33, 40), 3, 0);
		thrower.bounded = true;
		thrower.speedX = -6;
		thrower.move();
		// Moving 6 left from x 3 stops at 0; from 188 moving right stops at 190, which is 256
		// minus 66.
		assertEquals(0, thrower.x);
		thrower.x = 188;
		thrower.speedX = 6;
		thrower.move();
		assertEquals(256 - 66, thrower.x);
		Player item = new Player(Image.createImage(16, 16), 250, 0);
		item.clampX();
		// An item not marked bounded stays at 250 after clampX.
		assertEquals(250, item.x);
		Boss boss = new Boss(Image.createImage(54, 62), 200, 50);
		boss.speedX = 9;
		boss.move();
		assertEquals(256 - 54, boss.x);
		// At the right edge, 202 being 256 minus its width, the boss also loses its speed.
		assertEquals(0, boss.speedX);
		boss.x = 2;
		boss.speedX = -9;
		boss.move();
		assertEquals(0, boss.x);
	}

	@Test
	public void hurtStagesMarkTheFaceAndWinAt150() throws Exception {
		Phone phone = new Phone();
		GameFullCanvas game = phone.randomRound();
		// Rows hold damage before a hit, the hurt stage it reaches and a bossImage pixel that must
		// change; the last row, 150, ends the round as a win.
		int[][] marks = {{40, 2, 30, 29}, {80, 3, 11, 19}, {120, 4, 14, 41}, {150, 5, 12, 21}};
		for (int[] mark : marks) {
			int before = pixel(game.bossImage, mark[2], mark[3]);
			game.damage = mark[0];
			phone.hit(game);
			assertEquals(mark[1], game.hurtStage);
			assertNotEquals(before, pixel(game.bossImage, mark[2], mark[3]));
		}
		phone.waitFor(() -> game.phase == 2 && game.effects.sounds.containsKey("/res/003.ott"));
		assertTrue(game.won);
	}

	@Test
	public void timeRunningOutLoses() throws Exception {
		Phone phone = new Phone();
		Phone.seedSlot("阿呆", 2, 1, 2, 1, 2, 3, 4);
		GameFullCanvas game = phone.slotRound();
		game.timeLeft = 1;
		phone.waitFor(() -> game.phase == 2 && game.effects.sounds.containsKey("/res/004.ott"));
		assertFalse(game.effects.sounds.containsKey("/res/003.ott"));
		phone.toBossLine(game);
		assertEquals(0, util.loadUserData());
		// The loss leaves score at 0 and losses going from 4 to 5, with wins still 3.
		assertEquals(Arrays.asList("3", "5"), Arrays.asList(util.loadBossRecords()[0][6], util.loadBossRecords()[0][7]));
		assertTrue(Arrays.asList(game.messages[0]).contains(game.textLines[0] + " " + game.textLines[1]));
		for (String[] lines : game.messages) {
			for (String line : lines) {
				// A line whose first space sits at index 0 is not split, so every message needs a
				// space after its start.
				assertNotNull(line, splitText(game, line)[1]);
			}
		}
	}

	@Test
	public void winThatRaisesOnlyTierShowsUnlock() throws Exception {
		Phone phone = new Phone();
		GameFullCanvas game = phone.randomRound();
		// Rows hold savedScore, tier, grade and the tier expected after phase 5 runs again; the
		// tier rises while the grade is left as set, so no promotion shows.
		int[][] wins = {{5, 1, 1, 2}, {12, 3, 2, 4}};
		for (int[] win : wins) {
			game.savedScore = win[0];
			phone.midlet.tier = win[1];
			phone.midlet.grade = win[2];
			game.needsInit = true;
			game.phase = 5;
			phone.waitFor(() -> phone.midlet.tier == win[3]);
			assertTrue(game.tierUp);
			assertFalse(game.promoted);
		}
		phone.waitFor(() -> game.itemImage != null);
		assertEquals("臉部元素增加", game.itemNames[2]);
		assertEquals("炸彈", game.itemNames[4]);
	}

	@Test
	public void bossLineSplitsAtItsFirstSpace() throws Exception {
		GameFullCanvas game = new GameFullCanvas(midlet, 3);
		assertArrayEquals(new String[] {"饒..了", "我 不行"}, splitText(game, "饒..了 我 不行"));
		assertArrayEquals(new String[] {" 拜託～ 這種程度", null}, splitText(game, " 拜託～ 這種程度"));
		assertArrayEquals(new String[] {"嗚...", null}, splitText(game, "嗚..."));
	}

	private static String[] splitText(GameFullCanvas game, String text) throws Exception {
		// splitText is private, so it is reached by reflection.
		Method split = GameFullCanvas.class.getDeclaredMethod("splitText", String.class);
		split.setAccessible(true);
		return (String[]) split.invoke(game, text);
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}
}
