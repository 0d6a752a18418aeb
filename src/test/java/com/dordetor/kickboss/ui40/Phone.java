package com.dordetor.kickboss.ui40;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** KickBossMIDlet started by MicroEmulator, headless and in-process, with an empty record store. */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY_5 = 53;

	final KickBossMIDlet midlet;

	Phone() throws Exception {
		// With the system class loader, the MIDlet's classes are the ones the test casts and
		// reads. "memory" keeps records out of files.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "com.dordetor.kickboss.ui40.KickBossMIDlet"});
		midlet = (KickBossMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	<T> T await(Class<T> type) throws InterruptedException {
		waitFor(() -> type.isInstance(current()));
		return type.cast(current());
	}

	void waitFor(BooleanSupplier condition) throws InterruptedException {
		// This polls up to 500 × 20 ms, about 10 s, then asserts, so a stuck screen fails the test
		// instead of hanging it.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	void press(int... keys) {
		for (int key : keys) {
			// The screen is read again for each key, because a key can change it.
			Displayable screen = current();
			// Any other screen is cast to GameFullCanvas, so a form here throws
			// ClassCastException.
			if (screen instanceof TitleFullCanvas) {
				((TitleFullCanvas) screen).keyPressed(key);
			} else if (screen instanceof SetFullCanvas) {
				((SetFullCanvas) screen).keyPressed(key);
			} else {
				((GameFullCanvas) screen).keyPressed(key);
			}
		}
	}

	TitleFullCanvas menu() throws InterruptedException {
		TitleFullCanvas title = await(TitleFullCanvas.class);
		// Screen 3 is the menu. A null introTimer means no splash timer is left to change the
		// screen.
		waitFor(() -> title.screen == 3 && title.introTimer == null);
		return title;
	}

	/** 開始遊戲: the rank screen, once it has read "UserData". */
	TitleFullCanvas rank() throws InterruptedException {
		TitleFullCanvas title = menu();
		press(SOFT_LEFT);
		// The record read ends asynchronously. Waiting on loadPending keeps assertions from
		// reading stale fields.
		waitFor(() -> !title.loadPending);
		return title;
	}

	/** 玩家自定角色: the slot list, once it has read "BossData". */
	TitleFullCanvas slots() throws InterruptedException {
		TitleFullCanvas title = rank();
		press(DOWN, SOFT_LEFT);
		waitFor(() -> !title.loadPending);
		return title;
	}

	/** The face editor of the first slot, which must be empty. */
	SetFullCanvas editor() throws InterruptedException {
		slots();
		// On slot 0, an empty slot opens the editor and a filled one opens the preview.
		press(SOFT_LEFT);
		return await(SetFullCanvas.class);
	}

	GameFullCanvas randomRound() throws InterruptedException {
		rank();
		press(SOFT_LEFT);
		return round();
	}

	GameFullCanvas slotRound() throws InterruptedException {
		slots();
		press(SOFT_LEFT);
		return round();
	}

	/** From the boss preview to a running round, with the boss held still so that drops land. */
	private GameFullCanvas round() throws InterruptedException {
		SetFullCanvas preview = await(SetFullCanvas.class);
		// The two presses are sent only after the boss exists.
		waitFor(() -> preview.boss != null);
		press(SOFT_LEFT, SOFT_LEFT);
		GameFullCanvas game = await(GameFullCanvas.class);
		waitFor(() -> game.phase == 1);
		// Both speeds are zeroed, because a zero current speed alone does not stop the boss from
		// speeding up again.
		game.boss.maxSpeedX = 0;
		game.boss.speedX = 0;
		return game;
	}

	/** Stands the thrower over the boss and drops until the boss takes the hit. */
	void hit(GameFullCanvas game) throws InterruptedException {
		int before = game.damage;
		game.player.x = game.boss.x - 14;
		Thread.sleep(100);
		press(KEY_5);
		// A missed drop fails after the 10 s wait.
		waitFor(() -> game.damage > before);
	}

	/** Brings the boss to 150 damage and hits it through the hurt stages left until it begs. */
	void win(GameFullCanvas game) throws InterruptedException {
		game.damage = 150;
		// hurtStage rises once per landed hit, and the loop stops at stage 5.
		while (game.hurtStage < 5) {
			hit(game);
		}
		waitFor(() -> game.phase == 2);
	}

	/** From a finished round through its result card to the boss's line. */
	void toBossLine(GameFullCanvas game) throws InterruptedException {
		waitFor(() -> game.phaseTimer > 2);
		press(SOFT_LEFT);
		waitFor(() -> game.phase == 3 && game.phaseTimer > 3 && game.textLines[0] != null);
		press(SOFT_LEFT);
	}

	static void seedScore(int score) throws Exception {
		RecordStore store = RecordStore.openRecordStore("UserData", true);
		// This is a big-endian int with only the low byte set, so scores run from 0 to 255.
		store.addRecord(new byte[] {0, 0, 0, (byte) score}, 0, 4);
		store.closeRecordStore();
	}

	/** Fills the first of the three slots with a name, five parts, wins and losses. */
	static void seedSlot(String name, int... values) throws Exception {
		RecordStore store = RecordStore.openRecordStore("BossData", true);
		for (int slot = 0; slot < 3; slot++) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Each record is a UTF name, then seven ints: five parts, wins, losses. values needs
			// at least seven entries.
			out.writeUTF(slot == 0 ? name : "");
			for (int i = 0; i < 7; i++) {
				out.writeInt(slot == 0 ? values[i] : 0);
			}
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
		}
		store.closeRecordStore();
	}
}
