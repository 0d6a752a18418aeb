/*
 * Runs the screen that prepares a boss before a stage: an optional face editor, a preview of the
 * boss bobbing, then a line with the task and the target's name, after which the stage index goes
 * to the midlet's game screen. The stage field drives everything: keyPressed and advance move it
 * forward, and paint draws whichever phase it holds. Each constructor schedules a GameTimerTask on
 * a 16 ms period, and paint adds a second timer on entering the preview; finish cancels both. The
 * part indices in faceParts become a 36x36 icon that is kept on the midlet and saved to the record
 * store.
 */
package com.dordetor.kickboss.ui40;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class SetFullCanvas extends FullCanvas
{
	/**
	 * A random name is chosen, and five random parts are built into an icon only when the midlet
	 * has none yet. The screen then opens directly at the preview.
	 */
	public SetFullCanvas(KickBossMIDlet _midlet)
	{
		midlet = _midlet;
		stageIndex = 3;
		playerName = pickName();
		// maxPart must be set before the random picks below, since it bounds each part index.
		updateMaxPart();

		background = util.loadImage("stage.png");

		if(midlet.bossFace==null)
		{
			for(int i=1; i<=5; i++)
			{
				faceParts[i] = util.randomBetweenOneAnd(maxPart);
			}

			loadParts();

			midlet.bossFace = buildIcon();
		}

		tickTimer = new Timer();
		// First run comes after 100 ms, then one every 16 ms.
		tickTimer.schedule(new GameTimerTask(this, 1), 100, 16);

		stage = 2;
	}

	/**
	 * A null pName picks a random name. With _skipEditor true the editor images are never loaded,
	 * and the preview uses midlet.bossFace as it stands.
	 */
	public SetFullCanvas(KickBossMIDlet _midlet, int _stageIndex, String pName, boolean _skipEditor)
	{
		midlet = _midlet;
		stageIndex = _stageIndex;
		skipEditor = _skipEditor;

		updateMaxPart();

		background = util.loadImage("stage.png");

		if(pName==null)
		{
			playerName = pickName();
		}
		else
		{
			playerName = pName;
		}

		if(_skipEditor)
		{
			stage = 2;
		}
		else
		{
			stage = 1;
			// The editor starts on row 1 with every part at index 1.
			selected = 1;

			for(int i=1; i<=5; i++)
			{
				faceParts[i] = 1;
			}

			arrow = new Sprite(util.loadImage("arrow.png"), 84, 6);

			loadParts();

			// Copies the slice of the stage image starting at (24, 14) into a white-filled 36x36
			// image, so drawParts can erase old parts before drawing new ones.
			faceBackground = DirectUtils.createImage(36, 36, 16777215);
			iconGraphics = faceBackground.getGraphics();
			iconGraphics.drawImage(background, -(20+4), -(10+4), Graphics.LEFT|Graphics.TOP);
		}

		tickTimer = new Timer();
		tickTimer.schedule(new GameTimerTask(this, 1), 100, 16);
	}

	/**
	 * Tier 2 to 5 gives 3 choices per part, 6 to 10 gives 4, and 11 and up gives 5; below 2 the
	 * field keeps its initial 2.
	 */
	private void updateMaxPart()
	{
		if(midlet.tier>=2 && midlet.tier<6)
		{
			maxPart = 3;
		}
		else if(midlet.tier>=6 && midlet.tier<11)
		{
			maxPart = 4;
		}
		else if(midlet.tier>=11)
		{
			maxPart = 5;
		}
	}

	/**
	 * Files 1 to 5 are loaded whatever maxPart is, so every index up to 5 has an image.
	 */
	private void loadParts()
	{
		for(int i=1; i<=5; i++)
		{
			faces[i] = util.loadImage("face"+i+".png");
			hairs[i] = util.loadImage("hair"+i+".png");
			eyes[i] = util.loadImage("eye"+i+".png");
			noses[i] = util.loadImage("nose"+i+".png");
			mouths[i] = util.loadImage("mouth"+i+".png");
		}
	}

	/**
	 * Each call raises needsRedraw and moves one phase on; reaching 4 ends the screen.
	 */
	public final void advance()
	{
		needsRedraw = true;

		stage++;

		if(stage>=4)
		{
			finish();
		}
	}

	public final void requestRepaint()
	{
		repaint();
	}

	public final void paint(Graphics g)
	{
		// Stored so drawParts, drawArrow and drawPanel can draw without a parameter.
		this.g = g;

		if(stage==1)
		{
			// The background, part list, panel and name are drawn once after needsRedraw; later
			// frames redraw only the arrow column and, when dirty, the face.
			if(needsRedraw)
			{
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, 128, 128);

				g.drawImage(background, 0, 0, (Graphics.TOP|Graphics.LEFT));

				g.drawImage(util.loadImage("partlist.png"), 95, 0, (Graphics.TOP|Graphics.LEFT));

				drawPanel(true);

				needsRedraw = false;

				g.setColor(255, 255, 255);
				util.drawOutlinedText(g, playerName, 48, 16, 0, 16777215, Font.SIZE_SMALL, (Graphics.BASELINE|Graphics.HCENTER));
			}

			drawArrow();
			drawParts();
		}
		else if(stage==2 || stage==3)
		{
			// Entering the preview frees the editor images and starts the advance timer once (800
			// ms, then every 1200 ms). It also builds the Boss from the icon; later frames only
			// run the drawing below.
			if(needsRedraw && stage==2)
			{
				releaseAssets();

				needsRedraw = false;

				if(advanceTimer==null)
				{
					advanceTimer = new Timer();
					advanceTimer.schedule(new GameTimerTask(this, 0), 800, 1200);
				}

				boss = new Boss(midlet.bossFace, 48, 15);
			}

			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 128);
			g.drawImage(background, 24, -(14), (Graphics.TOP|Graphics.LEFT));

			boss.bob(3, 1, 30);
			boss.draw(g);

			if(stage==3)
			{
				// A task is picked once each time stage 3 is entered with needsRedraw set.
				if(needsRedraw)
				{
					needsRedraw = false;
					taskText = pickTask();
				}
			
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
				// Both lines are centred at x 64, 24 and 8 pixels above the bottom edge.
				util.drawOutlinedText(g, "任務:"+taskText, 64, 128-24, 8912896, 16777215, Font.SIZE_SMALL, (Graphics.BASELINE|Graphics.HCENTER));
				util.drawOutlinedText(g, "目標:"+playerName, 64, 128-8, 0, 16777215, Font.SIZE_SMALL, (Graphics.BASELINE|Graphics.HCENTER));
			}
		}
		else if(stage==4)//Finish
		{
		}
	}

	private String pickTask()
	{
		String[] list = new String[]{"打到爆！", "砸到沒力為止!", "扁成豬頭！", "隨你惡搞！",
									 "海K一頓！", "給牠滿頭苞！", "打到牠求饒！", "玩到他瘋掉！",
									 "K到牠叫老媽!", "K到爽歪歪!", "陪他玩躲貓貓!", "別讓他落跑！",
									 "惡整牠！", "踹牠屁屁～"
									};

		// Subtracting one turns the pick into an array index, 0 to 13 for these 14 tasks.
		return list[util.randomBetweenOneAnd(list.length)-1];
	}

	private String pickName()
	{
		String[] list = new String[]{"小李", "豬頭扁", "痞子宋", "呆頭連", "機車謝",
									 "陳欠打", "王大頭", "小白", "白目林", "龜孫子",
									 "龜毛D", "癡肥蔡", "朱大呆", "神奇傑克", "匪類Man",
									 "吳總", "莊孝維", "懂事長", "小強"
									};

		return list[util.randomBetweenOneAnd(list.length)-1];
	}

	private void drawParts() 
	{
		// Runs only after a part changes. The stage slice is drawn first to wipe the old face,
		// then the same layers as buildIcon, shifted by (24, 25).
		if(dirty)
		{
			dirty = false;

			g.drawImage(faceBackground, 24, 11+14, (Graphics.TOP|Graphics.LEFT));
			g.drawImage(faces[faceParts[1]], 24, 38+14, (Graphics.TOP|Graphics.LEFT));
			g.drawImage(hairs[faceParts[2]], 24, 11+14, (Graphics.TOP|Graphics.LEFT));
			g.drawImage(eyes[faceParts[3]], 24, 25+14, (Graphics.TOP|Graphics.LEFT));
			g.drawImage(noses[faceParts[4]], 24, 29+14, (Graphics.TOP|Graphics.LEFT));
			g.drawImage(mouths[faceParts[5]], 24, 38+14, (Graphics.TOP|Graphics.LEFT));
		}
	}

	private void drawArrow()
	{
		g.setColor(0, 0, 0);
		g.fillRect(82, 0, 13, 110);

		// Rows are 18 pixels apart: row 1 puts the arrow at y 4 and row 6 at y 94.
		arrow.y = (4+(selected-1)*18);

		if(arrowMoving)
		{
			updateArrow();
		}

		arrow.draw(g);
	}

	/**
	 * Runs each frame while arrowMoving is set. From x 84 the arrow steps right to 87, reverses,
	 * and steps back to 84, where it stops and clears the flag.
	 */
	private void updateArrow()
	{
		arrow.move();

		if(arrow.x>=87)
		{
			arrow.x=87;
			arrow.speedX=-1;
		}
		else if(arrow.x<=84)
		{
			arrow.speedX=0;
			arrow.x=84;
			arrowMoving=false;
		}
	}

	/**
	 * With draw true the 128x18 panel is rebuilt with the two soft key labels and its border
	 * lines; either way it is drawn along the bottom 18 pixels.
	 */
	private void drawPanel(boolean draw)
	{
		if(draw)
		{
			panelImage = DirectUtils.createImage(128, 18, 16777215);
			panelGraphics = panelImage.getGraphics();

			panelGraphics.setColor(255, 255, 210);
			panelGraphics.fillRect(4, 2, 120, 14);

			panelGraphics.drawImage(util.loadImage("panel_l.png"), 0, 0, (Graphics.TOP|Graphics.LEFT));
			panelGraphics.drawImage(util.loadImage("panel_r.png"), 124, 0, (Graphics.TOP|Graphics.LEFT));

			panelGraphics.setColor(105, 49, 0);
			panelGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));

			panelGraphics.drawString("確定", 0+4, 2+1, (Graphics.TOP|Graphics.LEFT));
			panelGraphics.drawString("更改名字", 72+4, 2+1, (Graphics.TOP|Graphics.LEFT));

			panelGraphics.setColor(69, 1, 87);
			panelGraphics.drawLine(4, 0, 124, 0);
			panelGraphics.drawLine(4, 0+1, 124, 0+1);
			panelGraphics.drawLine(4, 0+2+15, 124, 0+2+15);

			panelGraphics.setColor(229, 220, 178);
			panelGraphics.drawLine(4, 0+2, 124, 0+2);
			panelGraphics.drawLine(4, 0+2+14, 124, 0+2+14);
		}

		g.drawImage(panelImage, 0, (128-18), Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Later layers cover earlier ones, so the order of these draws decides which part shows where
	 * they overlap.
	 */
	private Image buildIcon()
	{
		Image icon = DirectUtils.createImage(36, 36, 16777215);
		Graphics gc = icon.getGraphics();
		gc.drawImage(faces[faceParts[1]], 0, 27, (Graphics.TOP|Graphics.LEFT));
		gc.drawImage(hairs[faceParts[2]], 0, 0, (Graphics.TOP|Graphics.LEFT));
		gc.drawImage(eyes[faceParts[3]], 0, 14, (Graphics.TOP|Graphics.LEFT));
		gc.drawImage(noses[faceParts[4]], 0, 18, (Graphics.TOP|Graphics.LEFT));
		gc.drawImage(mouths[faceParts[5]], 0, 27, (Graphics.TOP|Graphics.LEFT));
		gc = null;
		return icon;
	}

	public final void keyPressed(int key)
	{
		// Keys only edit the face in stage 1. In stage 2 any key moves to the task, and in stage 3
		// any key ends the screen at once.
		if(stage==1)
		{
			switch(key)
			{
				default:
					return;
		
				case FullCanvas.KEY_SOFTKEY2:
					if(!skipEditor)
					{
						midlet.showNameForm(this);
					}
			
					break;
				case FullCanvas.KEY_UP_ARROW:
					playClick(1);

					// Rows wrap: up from 1 goes to 6, and down from 6 goes to 1.
					if(selected==1)
					{
						selected=6;
					}
					else
					{
						selected--;
					}
					arrowMoving=false;
					break;
				case FullCanvas.KEY_DOWN_ARROW:
					playClick(1);

					if(selected==6)
					{
						selected=1;
					}
					else
					{
						selected++;
					}
					arrowMoving=false;
					break;
				case FullCanvas.KEY_LEFT_ARROW:
					playClick(1);

					if(!arrowMoving)
					{
						arrow.speedX=1;
						arrowMoving=true;
					}
		
					if(selected!=6)
					{
						// Part indices wrap within 1 to maxPart. With maxPart 3, left from 1 gives
						// 3 and right from 3 gives 1.
						faceParts[selected] = faceParts[selected]<=1? maxPart : faceParts[selected]-1;
						dirty = true;
					}
					break;
				case FullCanvas.KEY_RIGHT_ARROW:
					playClick(2);
	
					if(!arrowMoving)
					{
						arrow.speedX=1;
						arrowMoving=true;
					}
		
					// Row 6 holds no part; right on it confirms, as soft key 1 does.
					if(selected!=6)
					{
						faceParts[selected] = faceParts[selected]>=maxPart? 1 : faceParts[selected]+1;
						dirty = true;
					}
					else
					{
						// The icon must be built now, because releaseAssets nulls the part images
						// once the preview is painted.
						midlet.bossFace = buildIcon();
						saveRecord(true);
						needsRedraw = true;
						stage = 2;
					}
					break;
				case FullCanvas.KEY_SOFTKEY1:
					midlet.bossFace = buildIcon();
					saveRecord(true);
					needsRedraw = true;
					stage = 2;
					break;
			}
		}
		else if(stage==2)
		{
			needsRedraw = true;
			stage++;
		}
		else if(stage==3)
		{
			stage++;
			finish();
		}
	}

	private void playClick(int id)
	{
		// Returns silently when the midlet's sound is off; id 1 selects one file and any other id
		// the second.
		if(!midlet.soundOn)
		{
			return;
		}

		String sound = null;

		if(id==1)
		{
			sound = "001a";
		}
		else
		{
			sound = "001b";
		}

		effects.playSound("/res/"+sound+".ott", 1);
	}

	/**
	 * The timers are cancelled before leaving so no more scheduled runs reach this canvas.
	 */
	private void finish()
	{
		if(advanceTimer!=null)
		{
			advanceTimer.cancel();
			advanceTimer = null;
		}

		if(tickTimer!=null)
		{
			tickTimer.cancel();
			tickTimer = null;
		}

		releaseImages();

		midlet.showGame(stageIndex);
	}

	/**
	 * After this, buildIcon, drawParts and playClick can no longer run without failing.
	 */
	private void releaseAssets()
	{
		effects = null;
		faces = null;
		hairs = null;
		eyes = null;
		noses = null;
		mouths = null;
		faceBackground = null;
		arrow = null;		
	}

	private void releaseImages()
	{
		panelImage = null;
		boss = null;
		background = null;
		g = null;
		panelGraphics = null;
		iconGraphics = null;
	}

	// Record layout: name, five part indices, then the two stored counters of the stage
	private void saveRecord(boolean update)
	{
		ByteArrayOutputStream bas = null;
		DataOutputStream dos = null;
		RecordStore rs = null;
		byte[] data = null;
		// With update false both counters are written as zero. With update true they are copied
		// from columns 6 and 7 of row stageIndex, so stageIndex must be 0 to 2.
		String[][] records = new String[3][8];

		if(update)
		{
			records = util.loadBossRecords();
		}

		try
		{
			bas = new ByteArrayOutputStream();
			dos = new DataOutputStream(bas);

			dos.writeUTF(playerName);

			for(int i=1; i<=5; i++)
			{
				dos.writeInt(faceParts[i]);
			}

			if(update)
			{
				dos.writeInt(Integer.parseInt(records[stageIndex][6]));
				dos.writeInt(Integer.parseInt(records[stageIndex][7]));
			}
			else
			{
				dos.writeInt(0);
				dos.writeInt(0);
			}

			data = bas.toByteArray();

			bas.close();
			dos.close();
			bas = null;
			dos = null;
		}
		catch(Exception e)
		{
		}

		try
		{
			rs = RecordStore.openRecordStore("BossData", true);
			// Overwrites record stageIndex+1, so stage 0 goes to record 1; setRecord requires that
			// record to exist already.
			rs.setRecord(stageIndex+1, data, 0, data.length);
			rs.closeRecordStore();
			data = null;
			rs = null;
		}
		catch(Exception e)
		{
		}
	
		records = null;
	}

	Timer advanceTimer = null;
	Timer tickTimer = null;
	KickBossMIDlet midlet = null;
	/**
	 * Created with the canvas and cleared in releaseAssets, so sounds play only in the editor
	 * stage.
	 */
	NokiaUIEffects effects = new NokiaUIEffects();
	Image panelImage = null;
	Graphics g = null;
	Graphics panelGraphics = null;
	Graphics iconGraphics = null;
	Sprite arrow = null;
	Boss boss = null;
	/**
	 * Index 0 of these six-slot arrays is never read; slots 1 to 5 are face, hair, eyes, nose and
	 * mouth.
	 */
	int[] faceParts = new int[6];
	Image[] faces = new Image[6];
	Image[] hairs = new Image[6];
	Image[] eyes = new Image[6];
	Image[] noses = new Image[6];
	Image[] mouths = new Image[6];
	Image faceBackground = null;
	Image background = null;
	boolean needsRedraw = true;
	boolean arrowMoving = false;
	/**
	 * dirty gates only drawParts, while needsRedraw gates the one-time full redraw of each stage.
	 */
	boolean dirty = true;
	/**
	 * This stays true unless the second constructor is given false; soft key 2 opens the name form
	 * only when it is false.
	 */
	boolean skipEditor = true;
	String taskText = "";
	int selected;
	int stageIndex;
	int maxPart = 2;
	// 1 = face editor, 2 = boss preview, 3 = task shown, 4 = finished
	public int stage;
	public String playerName;
}
