/*
 * Builds a text Form in one of two modes. In mode 1 the player types a name of up to six
 * characters, read from and written back to a SetFullCanvas. Mode 2 shows the game introduction
 * and the controls. Both modes add a single BACK-type command, so commandAction tells them apart
 * by mode alone.
 */
package com.dordetor.kickboss.ui40;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public class GameForm extends Form implements CommandListener, ItemStateListener {

	KickBossMIDlet midlet;
	String playerName;
	SetFullCanvas setCanvas;
	TitleFullCanvas titleCanvas;
	int mode;

	public GameForm(KickBossMIDlet midlet, int mode) {
		super("海K老闆");
		this.midlet = midlet;
		this.mode = mode;
		setCommandListener(this);
	}

	// 不同mode建構子

	// 改名字
	public GameForm(KickBossMIDlet midlet, SetFullCanvas canvas, int mode) {
		this(midlet, mode);
		this.setCanvas = canvas;

		// setCanvas must be non-null here. Its current name fills the text field, so an unedited
		// form writes the same name back.
		playerName = setCanvas.playerName;

		append(new TextField("輸入老闆名字:", playerName, 6, TextField.ANY));
		setItemStateListener(this);

		addCommand(new Command("輸入", Command.BACK, 0));

	}

	// 遊戲介紹
	public GameForm(KickBossMIDlet midlet, TitleFullCanvas canvas, int mode) {
		this(midlet, mode);
		this.titleCanvas = canvas;

		addCommand(new Command("返回", Command.BACK, 0));

		append("[ 遊戲介紹 ]\n"
				+ "這是款可以讓玩家充分發洩心中不滿的遊戲，遊戲開始前，玩家可以先以拼湊臉譜的方式創造出目標對象的臉部特寫與名字。"
				+ "遊戲中，玩家可以從畫面上方丟下物品，來砸下方走動的目標對象！"
				+ "在玩家盡情地凌虐目標對象之後，還可以將這個輝煌的成績儲存下來，同時也有機會開啟遊戲中更多隱藏的物品或角色喔！" + "\n\n");

		append("[ 操作方式 ]\n"
				+ "遊戲中的操作方式:\n"
				+ "[左]向左移動角色,移動選取框\n"
				+ "[右]向右移動角色,移動選取框\n" + "[上]移動選取框\n"
				+ "[下]移動選取框,向下投擲物品\n\n" + "其他操作鍵請參考遊戲畫面中的說明。");

	}

	public void commandAction(Command command, Displayable displayable) {
		// 按下輸入
		if (command.getCommandType() == Command.BACK) {
			// 依照mode做不同的事情

			// 改名字
			if (mode == 1) {
				setCanvas.playerName = playerName;
				// 通知重畫畫面
				setCanvas.needsRedraw = true;
				// Both flags are set so the setup canvas repaints with the new name once it is
				// shown again. showSetup reuses the cached setup canvas when one exists.
				setCanvas.dirty = true;
				// 回到SetFullCanvas
				midlet.showSetup(setCanvas.stageIndex, setCanvas.playerName,
						setCanvas.skipEditor);
			}
			// 遊戲介紹
			else if (mode == 2) {
				midlet.showTitle(3);
			}

		}

	}

	public void itemStateChanged(Item item) {
		// Only the name field is registered, so the cast holds. Each edit replaces playerName,
		// which is written back only when the command is chosen.
		playerName = ((TextField) item).getString();
	}
}
