// Stand-in for Nokia's UI API (com.nokia.mid.ui.FullCanvas), which no registry serves:
// a Canvas that takes the whole screen, with the key codes the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	public static final int KEY_SEND = -10;
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;
	public static final int KEY_UP_ARROW = -1;
	public static final int KEY_DOWN_ARROW = -2;
	public static final int KEY_LEFT_ARROW = -3;
	public static final int KEY_RIGHT_ARROW = -4;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
