/*
 * Plays the game through Phone, which starts the MIDlet headless in MicroEmulator with a memory
 * record store, presses keys on whichever canvas is current and polls canvas fields until they
 * settle. Tests seed "UserData" or "BossData" before reaching the screen that reads it, since
 * rank() and slots() wait for loadPending to clear. Assertions read package-private state
 * directly: screen and selection numbers, records through util, and the sounds map on effects.
 */
package com.dordetor.kickboss.ui40;

import static com.dordetor.kickboss.ui40.Phone.*;
import static org.junit.Assert.*;

import com.nokia.mid.ui.FullCanvas;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/JOBS.md, played through KickBossMIDlet as MicroEmulator starts it. */
public class JobsTest {
	/**
	 * Made anew before each test, so every test starts its own MIDlet on an empty memory record
	 * store.
	 */
	Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
	}

	@Test
	public void splashScreensThenTitleMenu() throws Exception {
		TitleFullCanvas title = phone.await(TitleFullCanvas.class);
		assertEquals(1, title.screen);
		phone.waitFor(() -> title.screen == 2);
		phone.menu();
		// Menu selections form a two-by-two grid, 1 and 2 above 3 and 4: RIGHT goes 1 to 2, DOWN 2
		// to 4, LEFT 4 to 3, UP 3 to 1.
		phone.press(RIGHT);
		assertEquals(2, title.selection);
		phone.press(DOWN);
		assertEquals(4, title.selection);
		phone.press(LEFT);
		assertEquals(3, title.selection);
		phone.press(UP);
		assertEquals(1, title.selection);
		// Selection stays 1 through the loop, so each of the three confirm keys opens screen 4 and
		// SOFT_RIGHT returns to screen 3.
		for (int pick : new int[] {SOFT_LEFT, KEY_5, FullCanvas.KEY_SEND}) {
			phone.press(pick);
			assertEquals(4, title.screen);
			phone.press(SOFT_RIGHT);
			assertEquals(3, title.screen);
		}
	}

	@Test
	public void soundSettingSilencesClicks() throws Exception {
		TitleFullCanvas title = phone.menu();
		phone.press(RIGHT, SOFT_LEFT, DOWN, SOFT_LEFT);
		assertFalse(phone.midlet.soundOn);
		// Emptied so the next check sees only sounds recorded after sound was turned off.
		title.effects.sounds.clear();
		phone.press(LEFT, RIGHT, SOFT_LEFT);
		assertEquals(5, title.screen);
		assertTrue(title.effects.sounds.isEmpty());
		phone.press(UP, SOFT_LEFT, LEFT);
		assertTrue(phone.midlet.soundOn);
		assertTrue(title.effects.sounds.containsKey("/res/001a.ott"));
		phone.press(RIGHT, SOFT_LEFT, SOFT_RIGHT);
		assertEquals(3, title.screen);
	}

	@Test
	public void gameRulesReturnToMenu() throws Exception {
		TitleFullCanvas title = phone.menu();
		phone.press(DOWN, SOFT_LEFT);
		GameForm rules = phone.await(GameForm.class);
		assertEquals(2, rules.mode);
		// Phone.press would cast a Form to GameFullCanvas, so the back command goes to
		// commandAction directly.
		rules.commandAction(new Command("返回", Command.BACK, 0), rules);
		assertSame(title, phone.await(TitleFullCanvas.class));
		assertEquals(3, title.screen);
	}

	@Test
	public void quitEndsTheMidlet() throws Exception {
		phone.menu();
		phone.press(RIGHT, DOWN, SOFT_LEFT);
		phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
	}

	@Test
	public void rankScreenShowsGradeOfSavedWins() throws Exception {
		// Score 9 lands in tier 3, which starts at 8, and grade 5, which starts at 9, by the
		// thresholds RulesTest checks.
		seedScore(9);
		TitleFullCanvas title = phone.rank();
		assertEquals(9, phone.midlet.score);
		assertEquals(3, phone.midlet.tier);
		assertEquals("小組長", phone.midlet.titles[phone.midlet.grade]);
		phone.press(DOWN);
		assertEquals(2, title.selection);
		phone.press(SOFT_RIGHT);
		assertEquals(3, title.screen);
	}

	@Test
	public void randomCharacterGoesToUnsavedRound() throws Exception {
		phone.rank();
		phone.press(SOFT_LEFT);
		SetFullCanvas preview = phone.await(SetFullCanvas.class);
		assertEquals(2, preview.stage);
		assertNotNull(phone.midlet.bossFace);
		assertNotNull(preview.playerName);
		for (int part = 1; part <= 5; part++) {
			assertTrue(preview.faceParts[part] >= 1 && preview.faceParts[part] <= preview.maxPart);
		}
		// No key is pressed: the preview passes to the round by itself within the 10 seconds await
		// allows.
		GameFullCanvas game = phone.await(GameFullCanvas.class);
		assertFalse(preview.taskText.isEmpty());
		assertEquals(3, game.stageIndex);
		assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("BossData"));
	}

	@Test
	public void filledSlotGoesStraightToPreview() throws Exception {
		// Slot 0 gets parts 2, 1, 2, 1, 2, then 3 wins and 4 losses; records hold them as strings
		// at indexes 1 to 5, 6 and 7.
		seedSlot("阿呆", 2, 1, 2, 1, 2, 3, 4);
		TitleFullCanvas title = phone.slots();
		assertArrayEquals(new boolean[] {false, true, true}, title.emptySlot);
		assertEquals(Arrays.asList("阿呆", "3", "4"), Arrays.asList(title.records[0][0], title.records[0][6], title.records[0][7]));
		Image face = title.faceImages[0];
		phone.press(SOFT_LEFT);
		SetFullCanvas preview = phone.await(SetFullCanvas.class);
		assertEquals(2, preview.stage);
		assertSame(face, phone.midlet.bossFace);
		assertEquals("阿呆", preview.playerName);
	}

	@Test
	public void clearSlotAsksFirst() throws Exception {
		seedSlot("阿呆", 2, 1, 2, 1, 2, 3, 4);
		TitleFullCanvas title = phone.slots();
		// SOFT_LEFT on screen 8 leaves the record as it was; only the second pass, UP then
		// SOFT_LEFT, empties the name and zeroes the counts.
		phone.press(DOWN, SOFT_RIGHT);
		assertEquals(7, title.screen);
		phone.press(UP, SOFT_RIGHT);
		assertEquals(8, title.screen);
		phone.press(SOFT_LEFT);
		assertEquals("阿呆", util.loadBossRecords()[0][0]);
		phone.press(SOFT_RIGHT, UP, SOFT_LEFT);
		assertEquals(7, title.screen);
		assertEquals(Arrays.asList("", "0", "0"), Arrays.asList(util.loadBossRecords()[0][0], util.loadBossRecords()[0][1], util.loadBossRecords()[0][6]));
	}

	@Test
	public void faceEditorCyclesPartsAndSavesSlot() throws Exception {
		seedSlot("", 0, 0, 0, 0, 0, 2, 1);
		SetFullCanvas editor = phone.editor();
		assertEquals(1, editor.stage);
		phone.press(LEFT);
		assertEquals(2, editor.faceParts[1]);
		phone.press(RIGHT);
		assertEquals(1, editor.faceParts[1]);
		// DOWN selects part 2, RIGHT raises it to 2, and two UPs go back to 1 then wrap to entry
		// 6, where RIGHT saves. Untouched parts seeded as 0 are saved as 1.
		phone.press(DOWN, RIGHT, UP, UP);
		assertEquals(6, editor.selected);
		phone.press(RIGHT);
		assertEquals(2, editor.stage);
		assertArrayEquals(new String[] {editor.playerName, "1", "2", "1", "1", "1", "2", "1"}, util.loadBossRecords()[0]);
	}

	@Test
	public void renameReturnsToEditorAndIsSaved() throws Exception {
		SetFullCanvas editor = phone.editor();
		phone.press(SOFT_RIGHT);
		GameForm form = phone.await(GameForm.class);
		TextField name = (TextField) form.get(0);
		name.setString("阿福");
		// In MIDP, setString from code does not notify the ItemStateListener, so the form is told
		// of the change by hand.
		form.itemStateChanged(name);
		form.commandAction(new Command("輸入", Command.BACK, 0), form);
		assertSame(editor, phone.await(SetFullCanvas.class));
		assertEquals("阿福", editor.playerName);
		phone.press(SOFT_LEFT);
		assertEquals("阿福", util.loadBossRecords()[0][0]);
	}

	@Test
	public void roundMovesThrowerAndHitsBoss() throws Exception {
		GameFullCanvas game = phone.randomRound();
		int x = game.player.x;
		// 52 is the MIDP code of number key 4. The thrower keeps moving until keyReleased, which
		// Phone has no helper for.
		phone.press(52);
		phone.waitFor(() -> game.player.x < x);
		game.keyReleased(52);
		phone.press(RIGHT);
		phone.waitFor(() -> game.player.x > x);
		game.keyReleased(RIGHT);
		phone.hit(game);
		assertTrue(game.effects.sounds.containsKey("/res/002b.ott"));
		assertTrue(game.effects.sounds.containsKey("/res/002a.ott"));
		phone.press(SOFT_RIGHT);
		assertEquals(3, phone.await(TitleFullCanvas.class).screen);
		int left = game.timeLeft;
		Thread.sleep(1200);
		assertEquals("the clock of a round left stops", left, game.timeLeft);
	}

	@Test
	public void winInSlotShowsCardAndIsCounted() throws Exception {
		seedSlot("阿呆", 2, 1, 2, 1, 2, 3, 4);
		GameFullCanvas game = phone.slotRound();
		phone.win(game);
		phone.toBossLine(game);
		// The win takes an unseeded score to 1 and slot wins from 3 to 4, leaving losses at 4.
		assertEquals(1, util.loadUserData());
		assertEquals(Arrays.asList("4", "4"), Arrays.asList(util.loadBossRecords()[0][6], util.loadBossRecords()[0][7]));
		// Row 1 of messages holds win lines; the first text line is the chosen line up to its
		// first space.
		String line = game.messages[1][game.messageIndex];
		assertEquals(line.substring(0, line.indexOf(' ')), game.textLines[0]);
		phone.press(SOFT_LEFT);
		assertEquals(3, phone.await(TitleFullCanvas.class).screen);
	}

	@Test
	public void winThatRaisesGradeShowsPromotion() throws Exception {
		seedScore(2);
		GameFullCanvas game = phone.randomRound();
		phone.win(game);
		phone.toBossLine(game);
		phone.press(SOFT_LEFT);
		phone.waitFor(() -> game.phase == 5 && phone.midlet.grade == 1);
		assertTrue(game.promoted);
		assertEquals("小職員", phone.midlet.titles[game.newGrade]);
		assertEquals(3, phone.midlet.score);
	}
}
