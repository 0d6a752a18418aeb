/*
 * Switches screens: startApp shows the title, and the show methods move the Display between the
 * title, setup, name form, intro form and game. Before moving on, a switch drops the reference to
 * the screen being left and calls System.gc(). Every switch swallows exceptions, so a failed
 * construction leaves the current screen in place.
 */
package com.dordetor.kickboss.ui40;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class KickBossMIDlet extends MIDlet {

	protected boolean soundOn = true;
	public SetFullCanvas setupCanvas = null;
	public TitleFullCanvas titleCanvas = null;
	public Image bossFace = null;
	public int score, tier, grade;

	// 職階狀態
	public String[] titles = new String[] { "工讀生", "小職員", "小組長", "課長", "副理",
			"經理", "協理", "副總", "總經理" };

	public final void startApp() {
		// 這是程式第一個啟動的method
		showTitle(1);
	}

	public final void showTitle(int page) {
		bossFace = null;
		System.gc();

		try {
			if (titleCanvas == null) {
				// The page is used only when the canvas is built. A cached title canvas is shown
				// as it was.
				titleCanvas = new TitleFullCanvas(this, page);
			}
			Display.getDisplay(this).setCurrent(titleCanvas);

		} catch (Exception ex) {
		}
	}

	public final void showSetup(int stageIndex, String playerName,
			boolean skipEditor) {
		titleCanvas = null;
		System.gc();

		try {
			if (setupCanvas == null) {
				// Reuses an existing setup canvas and ignores the arguments. showGame clears it,
				// so a later call builds a new one.
				setupCanvas = new SetFullCanvas(this, stageIndex, playerName,
						skipEditor);
			}
			Display.getDisplay(this).setCurrent(setupCanvas);
		} catch (Exception ex) {
		}
	}

	public final void showSetupDefault() {
		titleCanvas = null;
		System.gc();

		try {
			Display.getDisplay(this).setCurrent(new SetFullCanvas(this));
		} catch (Exception ex) {
		}
	}

	public final void showNameForm(SetFullCanvas setCanvas) {
		try {
			Display.getDisplay(this).setCurrent(
					new GameForm(this, setCanvas, 1));
		} catch (Exception ex) {
		}
	}

	public final void showIntroForm(TitleFullCanvas titleCanvas) {
		try {
			Display.getDisplay(this).setCurrent(
					new GameForm(this, titleCanvas, 2));
		} catch (Exception ex) {
		}
	}

	public final void showGame(int stage) {
		setupCanvas = null;
		System.gc();

		try {
			Display.getDisplay(this).setCurrent(new GameFullCanvas(this, stage));
		} catch (Exception ex) {
		}
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}

	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

}
