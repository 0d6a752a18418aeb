/*
 * Runs the title flow on a 128×128 full-screen canvas as a state machine keyed by screen. Screens
 * 1 and 2 are splash images shown while the intro timer runs, 3 is the four-tab main menu, 4 the
 * start panel, 5 sound settings, 7 the three-slot character list, 8 a clear-confirmation dialog,
 * and 9 is blank after handing off to setup. keyPressed only rewrites screen, selection and
 * dialogChoice, and paint redraws from them. paint loads record-store data lazily whenever
 * loadPending is set.
 */
package com.dordetor.kickboss.ui40;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class TitleFullCanvas extends FullCanvas
{
	KickBossMIDlet midlet;

	NokiaUIEffects effects = new NokiaUIEffects();

//  Resources
	Image titleImage = null;
	Image copyrightImage = null;
	Image tileImage = null;
	Image arrowImage = null;
	Image panelLeftImage = null;
	Image panelRightImage = null;
	Image[] faceImages = new Image[3];
//  Timers
	Timer introTimer = null;
	Timer animTimer = null;
//  States
	boolean loadPending = true;
	/**
	 * Screens 1 and 2 start the intro timer in the constructor; paint has no branch for 6 or 9, so
	 * those show only the white clear.
	 */
	public int screen = 1;
	/**
	 * This 1-based cursor is 1–4 on the menu grid, 1–2 on screens 4 and 5, and 1–3 on screen 7,
	 * where selection - 1 indexes records, emptySlot and faceImages.
	 */
	public int selection = 1;
	/**
	 * On screen 8, 1 is the first button and 2 the second.
	 */
	public int dialogChoice = 1;
//  Labels
	String[] labels = {"", "開始遊戲", "遊戲設定", "遊戲規則", "離開遊戲"};
//  Global
	Graphics graphics = null;
	/**
	 * The striped background's vertical shift, which scrollBackground keeps between 0 and -7.
	 */
	int scrollOffset = 0;
	boolean cursorOn = true;
	/**
	 * Per slot, index 0 is the name, 1–5 are the face, hair, eye, nose and mouth part numbers, and
	 * 6 and 7 are the counts drawn in red and blue, all as strings.
	 */
	String[][] records = new String[3][8];
	/**
	 * A slot is empty when its field 1 is "0", which is what clearRecords writes.
	 */
	boolean[] emptySlot = new boolean[3];
	int highlight1;
	int highlight2;
	int highlight3;
	int highlight4;

	public TitleFullCanvas(KickBossMIDlet midlet, int screen)
	{
		super();
		this.midlet = midlet;
		this.screen = screen;

		// 預先建立資源，減少 render 時的資源建立次數
		titleImage = util.loadImage("title.png");
		copyrightImage = util.loadImage("copyright.png");

		// splash screens advance on a timer
		if (screen < 3)
		{
			this.introTimer = new Timer();
			// The first run comes after 1500 ms, then every 1500 ms; the first paint of screen 3
			// cancels it.
			this.introTimer.schedule(new GameTimerTask(this, 0), 1500, 1500);
		}

		// 預先建立資源，減少 render 時的資源建立次數
		arrowImage = util.loadImage("arrow.png");
		panelLeftImage = util.loadImage("panel_l.png");
		panelRightImage = util.loadImage("panel_r.png");

		// Sixteen 4-pixel stripes: i = 0 paints rows 0–3 in the second colour and i = 1 paints
		// rows 4–7 in the first, so the pattern repeats every 8 rows, which scrollBackground
		// depends on.
		tileImage = Image.createImage(64, 64);
		Graphics g = tileImage.getGraphics();
		for (int i=0; i < 16; i++)
		{
			if ((i + 1) % 2 == 0)
				g.setColor(0x35b6d5);
			else
				g.setColor(0x005290);
			g.fillRect(0, i * 4, 64, 4);
		}
		g = null;
	}

	public final void nextScreen()
	{
		screen++;
		repaint();
	}

	public final void toggleCursor()
	{
		cursorOn = cursorOn ? false : true;
		repaint();
	}

	public final void paint(Graphics g)
	{
		// The private draw helpers take no Graphics argument, so they draw through this field; it
		// is meaningful only during paint.
		graphics = g;

		/* Clear Buffer */
		g.setColor(0xffffff);
		g.fillRect(0, 0, 128, 128);

		if (screen == 1)
		{
			Image image = util.loadImage("dordetor.png");
			g.drawImage(image, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
			image = null;
		}
		else if (screen == 2)
		{
			Image image = util.loadImage("gamecool.png");
			g.drawImage(image, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
			image = null;
		}
		else if (screen == 3)
		{
			// The null checks make repeat paints cancel the intro timer once and start only one 66
			// ms animation timer.
			if (introTimer != null)
			{
				introTimer.cancel();
				introTimer = null;
			}
			if (animTimer == null)
			{
				animTimer = new Timer();
				animTimer.schedule(new GameTimerTask(this, 1), 1, 66);
			}
			scrollBackground();
			g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(copyrightImage, 0, 118, Graphics.LEFT | Graphics.TOP);
			drawTabs();
		}
		else if (screen == 4)
		{
			scrollBackground();
			drawFooter();
			drawPanel();

			util.drawButton(g, labels[1], 0, 0, 0);

			// Runs once per visit, because entering screen 4 sets loadPending. The grade is
			// computed from the tier: score 10 gives tier 3, and tier 3 gives grade 2, which
			// indexes midlet.titles.
			if (loadPending)
			{
				midlet.score = util.loadUserData();
				midlet.tier = util.getTierFromScore(midlet.score);
				midlet.grade = util.getGradeFromScore(midlet.tier);
				loadPending = false;
			}
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(0x693100);
			g.drawString("玩家等級:" + midlet.titles[midlet.grade], 19, 24, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x2f6767);
			g.drawString("隨機產生角色", 28, 52, Graphics.LEFT | Graphics.TOP);
			g.drawString("玩家自定角色", 28, 73, Graphics.LEFT | Graphics.TOP);

			if (selection == 1)
			{
				g.drawLine(28, 65, 98, 65);
				g.drawImage(arrowImage, 16, 53, Graphics.LEFT | Graphics.TOP);
			}
			else if (selection == 2)
			{
				g.drawLine(28, 86, 98, 86);
				g.drawImage(arrowImage, 16, 74, Graphics.LEFT | Graphics.TOP);
			}
		}
		else if (screen == 5)
		{
			scrollBackground();
			drawFooter();
			drawPanel();

			util.drawButton(g, labels[2], 0, 0, 0);

			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(0x693100);
			g.drawString("音效設定", 19, 24, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x2f6767);
			g.drawString("開啟", 28, 52, Graphics.LEFT | Graphics.TOP);
			g.drawString("關閉", 28, 73, Graphics.LEFT | Graphics.TOP);

			if (selection == 1)
			{
				g.drawLine(28, 65, 50, 65);
				g.drawImage(arrowImage, 16, 52, Graphics.LEFT | Graphics.TOP);
			}
			else if (selection == 2)
			{
				g.drawLine(28, 86, 50, 86);
				g.drawImage(arrowImage, 16, 74, Graphics.LEFT | Graphics.TOP);
			}
		}
		else if (screen == 7)
		{
			scrollBackground();
			drawFooter();

			g.setColor(0xc8b491);
			g.fillRoundRect(10, 2, 110, 34, 6, 6);
			g.fillRoundRect(10, 38, 110, 34, 6, 6);
			g.fillRoundRect(10, 74, 110, 34, 6, 6);
			g.setColor(0xffffd2);
			g.fillRoundRect(11, 3, 108, 32, 6, 6);
			g.fillRoundRect(11, 39, 108, 32, 6, 6);
			g.fillRoundRect(11, 75, 108, 32, 6, 6);
			g.setColor(0xff0000);
			// Boxes are 36 pixels apart, so selection 2 puts the red frame at y = 2 + 36 = 38, the
			// top of the second box.
			g.drawRoundRect(9, 2 + (selection - 1) * 36, 111, 35, 6, 6);
			g.drawRoundRect(10, 3 + (selection - 1) * 36, 109, 33, 6, 6);


			// Order matters: clearRecords(-1) seeds three blank records into an empty store so
			// loadBossRecords can read IDs 1–3, and buildFaceImages then needs those records to
			// set emptySlot and the portraits.
			if (loadPending)
			{
				clearRecords(-1);	// init if needed
				records = util.loadBossRecords();
				buildFaceImages();	// 動態產生圖

				loadPending = false;
			}

			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

			for (int i=0; i < 3; i++)
			{
				g.setColor(0x693100);
				if (emptySlot[i])
				{
					g.drawString("創造新角色", 34, 14 + i * 36, Graphics.LEFT | Graphics.TOP);
				}
				else
				{
					g.drawString(records[i][0], 84, 18 + i * 36, Graphics.BASELINE | Graphics.HCENTER);
					g.drawString("勝", 71, 23 + i * 36, Graphics.LEFT | Graphics.TOP);
					g.drawString("敗", 104, 23 + i * 36, Graphics.LEFT | Graphics.TOP);
					g.setColor(0xff0000);
					g.drawString(records[i][6], 68, 32 + i * 36, Graphics.BASELINE | Graphics.RIGHT);
					g.setColor(0x0000ff);
					g.drawString(records[i][7], 101, 32 + i * 36, Graphics.BASELINE | Graphics.RIGHT);
					g.drawImage(faceImages[i], 11, 1 + i * 36, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		else if (screen == 8)
		{
			scrollBackground();
			drawFooter();

			// The highlights come from dialogChoice because selection still holds the slot being
			// cleared.
			highlight1 = (dialogChoice == 1) ? 1 : 0;
			highlight2 = (dialogChoice == 2) ? 1 : 0;

			g.setColor(0xc8b491);
			g.fillRoundRect(16, 16, 96, 80, 6, 6);
			g.setColor(0xffffd2);
			g.fillRoundRect(17, 17, 94, 78, 6, 6);

			g.setColor(0xe10000);
			g.drawString("確定清除?", 64, 40, Graphics.BASELINE | Graphics.HCENTER);

			util.drawButton(g, "確定", 32, 49, highlight1);
			util.drawButton(g, "取消", 32, 66, highlight2);
		}
		else if (screen == 9)
		{

		}
	}

	/**
	 * For each slot whose field 1 is not "0", builds a 36×36 portrait from five part images named
	 * by fields 1–5, drawing the face first so later parts cover it. It then copies the result
	 * into an immutable image. Slots with field 1 equal to "0" get a null image and are marked
	 * empty.
	 */
	private void buildFaceImages()
	{
		Image pic = null;
		Graphics g = null;
		for (int i=0; i < 3; i++)
		{
			if (!records[i][1].equals("0"))
			{
				pic = DirectUtils.createImage(36, 36, 0xffffff);
				g = pic.getGraphics();
				g.drawImage(util.loadImage("face" + records[i][1] + ".png"), 0, 27, Graphics.LEFT | Graphics.TOP);
				g.drawImage(util.loadImage("hair" + records[i][2] + ".png"), 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(util.loadImage("eye" + records[i][3] + ".png"), 0, 14, Graphics.LEFT | Graphics.TOP);
				g.drawImage(util.loadImage("nose" + records[i][4] + ".png"), 0, 18, Graphics.LEFT | Graphics.TOP);
				g.drawImage(util.loadImage("mouth" + records[i][5] + ".png"), 0, 27, Graphics.LEFT | Graphics.TOP);
				faceImages[i] = Image.createImage(pic);

				emptySlot[i] = false;
			}
			else
			{
				faceImages[i] = null;
				emptySlot[i] = true;
			}
		}
		g = null;
		pic = null;
	}

	/**
	 * Lays out a 2×2 grid: selections 1 and 2 sit on the top row at y 88 and 3 and 4 below at y
	 * 102, at x 0 and 64. Only the button equal to selection is highlighted.
	 */
	private void drawTabs()
	{
		graphics.setColor(0x5c8d8d);
		graphics.fillRect(0, 88, 128, 30);

		highlight1 = (selection == 1) ? 1 : 0;
		highlight2 = (selection == 2) ? 1 : 0;
		highlight3 = (selection == 3) ? 1 : 0;
		highlight4 = (selection == 4) ? 1 : 0;

		util.drawButton(graphics, labels[1], 0, 88, highlight1);
		util.drawButton(graphics, labels[2], 64, 88, highlight2);
		util.drawButton(graphics, labels[3], 0, 102, highlight3);
		util.drawButton(graphics, labels[4], 64, 102, highlight4);
	}

	private void drawPanel()
	{
		graphics.setColor(0xffffd2);
		graphics.fillRect(10, 8, 110, 95);
		graphics.setColor(0xc8b491);
		graphics.drawRect(10, 8, 110, 95);
	}

	/**
	 * Each paint moves the stripes up one pixel and wraps from -8 to 0; the stripes repeat every 8
	 * rows, so the jump is invisible.
	 */
	private void scrollBackground()
	{
		scrollOffset--;
		if (scrollOffset <= -8)
		{
			scrollOffset = 0;
		}
		graphics.drawImage(tileImage, 0, scrollOffset, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(tileImage, 64, scrollOffset, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(tileImage, 0, scrollOffset + 64, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(tileImage, 64, scrollOffset + 64, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws the soft-key bar on rows 110–127. On screen 7 the right label appears only for a
	 * filled slot, matching keyPressed, which opens the clear dialog only then.
	 */
	private void drawFooter()
	{
		graphics.setColor(0xffffd2);
		graphics.fillRect(4, 112, 120, 14);
		graphics.drawImage(panelLeftImage, 0, 110, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(panelRightImage, 124, 110, Graphics.LEFT | Graphics.TOP);
		
		graphics.setColor(0x693100);
		graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		graphics.drawString("確定", 4, 113, Graphics.LEFT | Graphics.TOP);
		if (7 != screen)									graphics.drawString("返回", 100, 113, Graphics.LEFT | Graphics.TOP);
		else if (!emptySlot[selection - 1])					graphics.drawString("清除", 100, 113, Graphics.LEFT | Graphics.TOP);

		// bevel
		graphics.setColor(0x450157);
		graphics.drawLine(4, 110, 124, 110);
		graphics.drawLine(4, 111, 124, 111);
		graphics.drawLine(4, 127, 124, 127);
		graphics.setColor(0xe5dcb2);
		graphics.drawLine(4, 112, 124, 112);
		graphics.drawLine(4, 126, 124, 126);
	}

	/**
	 * Send, the left soft key and 5 confirm, the right soft key backs out or asks to clear, and
	 * the arrows move the cursor. Confirms play click 2 and moves play click 1. This method never
	 * calls repaint itself.
	 */
	public final void keyPressed(int key)
	{
		switch (key)
		{
		case FullCanvas.KEY_SEND:
		case FullCanvas.KEY_SOFTKEY1:
		case Canvas.KEY_NUM5:
			if (screen == 3)	// main menu
			{
				playClick(2);
				if (selection == 1)
				{
					screen = 4;
					selection = 1;
					loadPending = true;
				}
				else if (selection == 2)
				{
					screen = 5;
					selection = midlet.soundOn ? 1 : 2;
				}
				else if (selection == 3)
				{
					midlet.showIntroForm(this);
				}
				else if (selection == 4)
				{
					midlet.quit();
				}
			}
			else if (screen == 4)	// game start
			{
				playClick(2);
				if (selection == 1)
				{
					// Screen 9 is set before releaseResources so any later paint takes the empty
					// branch instead of using released images.
					screen = 9;
					midlet.bossFace = null;
					this.releaseResources();
					midlet.showSetupDefault();
				}
				else if (selection == 2)
				{
					selection = 1;
					screen = 7;
					loadPending = true;
				}
			}
			else if (screen == 5)	// sound setup
			{
				playClick(2);
				if (selection == 1)
				{
					screen = 3;
					selection = 2;
					midlet.soundOn = true;
				}
				else if (selection == 2)
				{
					screen = 3;
					selection = 2;
					midlet.soundOn = false;
				}
			}
			else if (screen == 7)	// char list
			{
				playClick(2);
				// For a filled slot, the portrait moves to midlet.bossFace before faceImages is
				// dropped, and the name and true are passed. An empty slot passes null and false.
				screen = 9;
				releaseResources();
				if (emptySlot[selection - 1])
				{
					faceImages = null;
					midlet.showSetup(selection - 1, null, false);
				}
				else
				{
					midlet.bossFace = faceImages[selection - 1];
					faceImages = null;
					midlet.showSetup(selection - 1, records[selection - 1][0], true);
				}
			}
			else if (screen == 8)	// dialog
			{
				playClick(2);
				// Choice 1 blanks record ID selection, because clearRecords adds 1. Either choice
				// reloads the list so emptySlot reflects the change.
				if (dialogChoice == 1)
				{
					clearRecords(selection - 1);
				}
				screen = 7;
				loadPending = true;
			}
			break;

		case FullCanvas.KEY_SOFTKEY2:
			if (screen == 4)
			{
				playClick(2);
				screen = 3;
				selection = 1;
			}
			else if (screen == 5)
			{
				playClick(2);
				screen = 3;
				selection = 2;
			}
			else if (screen == 7)
			{
                // 清除
				playClick(2);
				// The dialog opens only for a filled slot and starts on choice 2, so an immediate
				// confirm clears nothing.
				if (!emptySlot[selection - 1])
				{
					screen = 8;
					dialogChoice = 2;
				}
			}
			else if (screen == 8)
			{
                // 取消
				playClick(2);
				screen = 7;
				loadPending = true;
			}
			break;

		case FullCanvas.KEY_RIGHT_ARROW:
			if (screen == 3)
			{
				playClick(1);
				// These tests run in sequence but cannot chain, because each target value is never
				// the one the next test checks.
				if (selection == 1)		selection = 2;
				if (selection == 3)		selection = 4;
			}
			break;

		case FullCanvas.KEY_LEFT_ARROW:
			if (screen == 3)
			{
				playClick(1);
				if (selection == 2)		selection = 1;
				if (selection == 4)		selection = 3;
			}
			break;

		case FullCanvas.KEY_DOWN_ARROW:
			if (screen == 3)
			{
				playClick(1);
				if (selection == 1)		selection = 3;
				if (selection == 2)		selection = 4;
			}
			else if (screen == 4)
			{
				playClick(1);
				if (selection == 1)		selection = 2;
			}
			else if (screen == 5)
			{
				playClick(1);
				// The short lists on screens 5, 7 and 8 wrap around: moving down from the last
				// item returns to 1.
				selection = (selection == 2) ? 1 : selection + 1;
			}
			else if (screen == 7)
			{
				playClick(1);
				selection = (selection == 3) ? 1 : selection + 1;
			}
			else if (screen == 8)
			{
				playClick(1);
				dialogChoice = (dialogChoice == 2) ? 1 : dialogChoice + 1;
			}
			break;

		case FullCanvas.KEY_UP_ARROW:
			if (screen == 3)
			{
				playClick(1);
				if (selection == 3)		selection = 1;
				if (selection == 4)		selection = 2;
			}
			else if (screen == 4)
			{
				playClick(1);
				if (selection == 2)		selection = 1;
			}
			else if (screen == 5)
			{
				playClick(1);
				selection = (selection == 1) ? 2 : selection - 1;
			}
			else if (screen == 7)
			{
				playClick(1);
				selection = (selection == 1) ? 3 : selection - 1;
			}
			else if (screen == 8)
			{
				playClick(1);
				dialogChoice = (dialogChoice == 1) ? 2 : dialogChoice - 1;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Number 1 picks the first sound and any other value the second; nothing plays while sound is
	 * off.
	 */
	private void playClick(int number)
	{
		if (!midlet.soundOn)	return;

		String name = ((1 == number) ? "001a" : "001b");
		effects.playSound("/res/" + name + ".ott", 1);
	}

	/**
	 * Builds one blank record in the layout loadBossRecords reads: an empty UTF name followed by
	 * seven zero ints, so field 1 reads "0" and the slot counts as empty. which = -1 only seeds
	 * three records into an empty store. A which of 0–2 overwrites record ID which + 1, since
	 * record IDs start at 1. Exceptions are swallowed.
	 */
	private void clearRecords(int which)
	{
		RecordStore store = null;

		byte[] buffer = null;
		DataOutputStream dataOutputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;

		try
		{
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeUTF("");
			for (int k=1; k <= 7; k++)
				dataOutputStream.writeInt(0);

			buffer = byteArrayOutputStream.toByteArray();

			byteArrayOutputStream.close();
			dataOutputStream.close();
		}
		catch (Exception e)
		{
		}
		try
		{
			store = RecordStore.openRecordStore("BossData", true);
			if (which == -1)
			{
				if (0 == store.getNumRecords())
				{
					store.addRecord(buffer, 0, buffer.length);    //新增record
					store.addRecord(buffer, 0, buffer.length);    //新增record
					store.addRecord(buffer, 0, buffer.length);    //新增record
				}
			}
			else
			{
				store.setRecord(which + 1, buffer, 0, buffer.length);	//update record id
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
		buffer = null;
		store = null;
		dataOutputStream = null;
		byteArrayOutputStream = null;
	}

	/**
	 * Stops the animation timer and drops the effects object, the images and the labels before
	 * control passes to setup.
	 */
	private void releaseResources()
	{
		if (animTimer != null)
		{
			animTimer.cancel();
			animTimer = null;
		}

		effects = null;

		titleImage = null;
		copyrightImage = null;
		tileImage = null;
		arrowImage = null;
		panelLeftImage = null;
		panelRightImage = null;

		labels = null;
	}
}
