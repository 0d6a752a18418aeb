/*
 * Runs one boss-hitting round on a 128-pixel-wide view of a 256×110 background, with an 18-pixel
 * timer panel below it. paint() acts as a state machine over phase: countdown, play, end banner,
 * result card, taunt line, tier or promotion notice, then exit. While playing, the player carries
 * and throws items. Each hit adds damage, and updateHurtStage and updateHitEffect paint overlays
 * permanently into the shared bossImage through imageGraphics. Timers drive tick, countdown,
 * advanceFrame and repaint through GameTimerTask. Key presses move between the later phases.
 * finishStage saves the score and the boss win/loss record, and leaveGame cancels the timers and
 * returns to the title screen.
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

/** 遊戲畫面
 *
 */
public class GameFullCanvas
  extends FullCanvas {
  //時間
  Timer resultTimer = null;
  /**
   * Created on the first play-phase paint, firing every second after a one-second delay. It is
   * cancelled when the round ends or the game is left.
   */
  Timer stageTimer = null;
  /**
   * Runs only during the ready phase. paint cancels it and clears it when the ready phase hands
   * over to play.
   */
  Timer countdownTimer = null;
  /**
   * Started in the constructor and cancelled only by leaveGame, so it outlives finishStage's
   * resource release.
   */
  Timer frameTimer = null;

  NokiaUIEffects effects = new NokiaUIEffects();

  /**
   * Wraps the 256×110 image from createBackground and is drawn offset by cameraX.
   */
  Sprite background = null;

  /**
   * Two throwable slots. A slot's state is 0 while held, 1 while in flight and 2 once it has hit;
   * a slot can also be null between spawns.
   */
  Player[] items = new Player[2]; //工具物品
  /**
   * One running hit animation per item slot. It keeps its own copy of the item type, so it can
   * finish after the item slot is cleared.
   */
  Player[] hitEffects = new Player[2]; //命中效果
  /**
   * Flash overlays, created only for hits by item types 1 and 2, and ended after their fourth
   * step.
   */
  Player[] flashEffects = new Player[2]; //閃光
  boolean itemCollected[] = new boolean[2]; //物品是否擊中

  /**
   * Composite boss picture (face plus body) that hit and hurt overlays are drawn into. The boss
   * object shares it through boss.image.
   */
  Image bossImage = null; //頭像
  Image flashImage = null; //閃光

  Player player = null; //玩家
  Boss boss = null;

  /**
   * Set at the start of every paint. The drawing helpers use it, so they are valid only during
   * paint.
   */
  Graphics screenGraphics = null;
  Graphics panelGraphics = null;
  /**
   * Draws into bossImage. It is created in buildBossImage and reused by every later overlay, so
   * bossImage must not be replaced while play goes on.
   */
  Graphics imageGraphics = null;

  Image[] hit1Frames = new Image[3]; //命中效果畫格
  Image[] hit2Frames = new Image[3];
  Image[] hit3Frames = new Image[3];
  Image[] hit4Frames = new Image[2];
  Image[] hit5Frames = new Image[2];
  Image[] hit6Frames = new Image[3];

  /**
   * Drawn 33 pixels right of player.x, so the player appears as two images side by side.
   */
  Image playerRightImage = null;
  Image panelImage = null;
  Image levelImage = null;
  Image itemImage = null;

  /**
   * Left edge of the 128-pixel view into the 256-pixel background, kept between 0 and 128. It
   * starts at 64, the centre.
   */
  protected int cameraX = 64; //鏡頭位置
  protected int idleCount = 0;
  /**
   * Seconds left in the round. When it reaches 0, countdown ends the round as a loss.
   */
  int timeLeft = 60; //剩餘時間

  /**
   * Counts ticks whose meaning depends on the phase. Each phase change resets it to 0, and its
   * value gates the key presses in phases 2, 3 and 5.
   */
  int phaseTimer = 0; //遊戲中秒數, 休息幀數
  /**
   * Running total from hits: types 1, 2 and 4 add 10, types 3 and 6 add 20, and type 5 adds 40.
   * updateHurtStage turns the total into stages.
   */
  int damage = 0;

  /**
   * Runs from 1 to 5. Reaching 5 means the boss is beaten: play ends as a win, and the result
   * screens and saves all test hurtStage >= 5.
   */
  int hurtStage = 1;
  /**
   * Mirrors hurtStage minus one, set alongside it in updateHurtStage.
   */
  int hurtIndex = 0;

  public int phase; //0=準備, 1=遊戲中, 2=結束, 3=結果, 4=訊息, 5=過關訊息, 6=離開

  //各命中效果的畫格順序
  int hit1Index[] = {
    0, 0, 0, 0, 1, 1, 1, 1};
  /**
   * Each sequence is handed to setFrames together with its frame array in updateHitEffect. The
   * entries only use frames 0 and 1, or 0 alone for types 4 and 5, which are the frames
   * loadHitFrames loads.
   */
  int hit2Index[] = {
    0, 0, 0, 0, 1, 1, 1, 1};
  int hit3Index[] = {
    0, 0, 0, 0, 1, 1, 1, 1};
  int hit4Index[] = {
    0, 0, 0, 0};
  int hit5Index[] = {
    0, 0, 0, 0, 0, 0, 0, 0};
  int hit6Index[] = {
    0, 0, 0, 0, 0, 1, 1, 1};

  /**
   * Selects this boss's row in the stored boss records. Only stages 0 to 2 get their record
   * written back.
   */
  int stageIndex; //關卡編號

  /**
   * Row 0 holds taunts shown after a loss and row 1 pleas shown after a win. Both rows are filled
   * the first time the result screen is painted.
   */
  String[][] messages = new String[2][7]; //頭目的訊息, 一次一句
  /**
   * The two display lines produced by splitText. The second line may be null.
   */
  String[] textLines = new String[2]; //訊息行

  /**
   * Indexed by the new tier in phase 5. Only tiers 2, 4, 6, 8, 11, 13 and 15 are given names.
   */
  String[] itemNames = new String[16]; //只有7個
  /**
   * Highest item type spawnItem may produce. It starts at 2 and is raised from midlet.tier in the
   * constructor.
   */
  int maxItemType = 2; //可使用道具

  int messageIndex = 0;
  /**
   * One-shot setup flag. The first paint of a phase does its setup and clears the flag, and every
   * transition that needs fresh setup sets it again.
   */
  boolean needsInit = true;

  /**
   * Set when the boss is beaten during play and cleared when time runs out. finishStage saves the
   * user score only if it is true.
   */
  boolean won = false;
  /**
   * Flipped by every tick and forced on when the result timer starts, so banner text blinks with
   * the tick rate.
   */
  boolean blinkOn = true;

  /**
   * Score returned by saveUserData. After a loss it keeps its default of 0, which phase 5 then
   * copies into midlet.score.
   */
  int savedScore;
  int newTier;
  int newGrade = 0; //稱號索引
  boolean tierUp = false;
  boolean promoted = false;

  KickBossMIDlet midlet;

  /**
   * The order matters here. The boss image must exist before the Boss is built around it, and the
   * player must exist before spawnItem places the first item at the player's right edge.
   */
  public GameFullCanvas(KickBossMIDlet __midlet, int __stageIndex) {
    midlet = __midlet;
    stageIndex = __stageIndex;
    phase = 0;
    buildBossImage();
    background = new Sprite(createBackground(), 0, 0);
    player = new Player(util.loadImage("player_l.png"), 103, 0);
    playerRightImage = util.loadImage("player_r.png");
    player.maxSpeedX = 6;
    player.bounded = true;
    boss = new Boss(bossImage, 95, 50);
    boss.setLevel(midlet.grade);
    flashImage = util.loadImage("flash.png");
    boss.speedX = 0; //準備時不動
    // Spawned while maxItemType is still 2, so the first held item is always type 1 or 2.
    spawnItem(0);
    loadHitFrames();
    frameTimer = new Timer();
    //33 ms = 1幀
    frameTimer.schedule(new GameTimerTask(this, 3), 1, 33);
    //依等級開放道具種類
    if (midlet.tier >= 4 && midlet.tier < 8) {
      maxItemType = 3;
    } else if (midlet.tier >= 8 && midlet.tier < 13) {
      maxItemType = 4;
    } else if (midlet.tier >= 13 && midlet.tier < 15) {
      maxItemType = 5;
    } else if (midlet.tier >= 15) {
      maxItemType = 6;
    }
  }

  /**
   * Also moves the result screens forward on its own: phase 3 after 6 ticks, then phase 4 and
   * phase 5 after 14 ticks each. The last step leaves the game, as a key press can.
   */
  public final void tick() {
    blinkOn = !blinkOn;
    phaseTimer++; //遊戲中秒數, 休息幀數
    if (phase == 3 && phaseTimer >= 6) { //結果
      phase = 4;
      phaseTimer = 0;
    }
    else if (phase == 4 && phaseTimer >= 14) { //訊息
      phase = 5;
      phaseTimer = 0;
      needsInit = true;
    }
    else if (phase == 5 && phaseTimer >= 14) { //過關訊息
      phaseTimer = 0;
      phase = 6;
      leaveGame();
    }
  }

  public final void countdown() {
    timeLeft--; //剩餘時間
    // The clamp keeps the panel from showing a negative number. needsInit lets the end phase play
    // its sound once.
    if (timeLeft <= 0) {
      timeLeft = 0;
      phase = 2; //結束
      needsInit = true;
      won = false;
    }
    // Marks the digits for redrawing only. drawTimerPanel repaints them on the next frame.
    panelDirty = true; //重畫分數板
  }

  public final void advanceFrame() {
    // The ready phase reads this counter as 1 for the ready text, 2 for the start text and 3 to
    // begin play.
    phaseTimer++; //遊戲中秒數, 休息幀數 +
  }

  public final void requestRepaint() {
    repaint();
  }

  //======================================
  private Image createBackground() {
    // The middle strip is four 64-pixel tiles across. Each border column is eleven 11-pixel tiles,
    // which covers the 110-pixel height. Anchor 20 is TOP|LEFT.
    Image background = Image.createImage(256, 110);
    Graphics g = background.getGraphics();
    for (int i=0; i<4; i++){
      g.drawImage(util.loadImage("bg_m.png"), 64*i, 0, 20);
    }
    for (int i=0; i<=10; i++){
      g.drawImage(util.loadImage("bg_l.png"), 0, 11*i, 20);
    }
    for (int i=0; i<=10; i++){
      g.drawImage(util.loadImage("bg_r.png"), 246, 11*i, 20);
    }
    return background;
  }

  /*游戏画面*/
  public final void paint(Graphics g) {
    // Stored first, because every helper below draws through screenGraphics rather than g.
    screenGraphics = g;
    if (phase == 0) { //準備
      // needsInit starts true, so the first paint builds the timer panel image and gives
      // panelGraphics a value before any digit redraw.
      if (needsInit == true) {
        drawTimerPanel(true);
        needsInit = false;
      }
      drawBackground();
      updatePlayField();
      boss.bob(4, 2, 10);
      boss.drawAt(g, cameraX);
      drawTimerPanel(false);
      if (countdownTimer == null) {
        countdownTimer = new Timer();
        //1000 ms = 1秒
        countdownTimer.schedule(new GameTimerTask(this, 2), 1, 1000);
      }
      // At phaseTimer 0 nothing is printed, and at 3 play begins.
      if (phaseTimer == 1) { //準備...
        g.setColor(0, 0, 200);
        util.drawOutlinedText(g, "準備...", 64, 64, 0, 
            16777215, Font.SIZE_LARGE, 65);
      } else if (phaseTimer == 2) { //開始!
        g.setColor(0, 128, 0);
        util.drawOutlinedText(g, "開始!", 64, 64, 16777215, 
            0, Font.SIZE_LARGE, 65);
      } else if (phaseTimer == 3) {
        phase = 1;
        // Puts the boss back to its start height, undoing the ready-phase bobbing, before the boss
        // starts moving.
        boss.y = boss.startY;
        countdownTimer.cancel();
        countdownTimer = null;
        phaseTimer = 0; //從零開始
      }
    } else if (phase == 1) { //遊戲
      drawBackground();
      updateBoss();
      updatePlayField();
      drawTimerPanel(false);
      // Checked after this frame is drawn, so the win shows from the next paint on.
      if (hurtStage >= 5) {
        needsInit = true;
        won = true;
        phase = 2;
      }
      //每秒倒數
      if (stageTimer == null) {
        stageTimer = new Timer();
        stageTimer.schedule(new GameTimerTask(this, 1), 1000, 1000);
      }
    } else if (phase == 2) { //結束
      // The win or loss sound is chosen by hurtStage and played once, only if sound is on.
      if (needsInit == true) {
        needsInit = false;
        if (midlet.soundOn) { 
          if (hurtStage >= 5) {
            effects.playSound("/res/003.ott", 1); //勝利
          }
          else {
            effects.playSound("/res/004.ott", 1); //失敗
          }
        }
      }
      // Stopping the one-second timer freezes timeLeft on the end screen.
      if (stageTimer != null) {
        stageTimer.cancel();
        stageTimer = null;
      }
      boss.stop();
      drawBackground();
      updateBoss();
      player.stop();
      updatePlayField();
      updatePlayField();
      drawTimerPanel(false);
      // Started once. Forcing blinkOn on makes the banner visible on the first end-phase frame.
      if (resultTimer == null) {
        resultTimer = new Timer();
        resultTimer.schedule(new GameTimerTask(this, 0), 500, 500);
        blinkOn = true;
      }
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
      if (blinkOn) {
        if (hurtStage >= 5) { //任務成功
          util.drawOutlinedText(g, "任務成功!!", 64, 64, 200, 16777215,
              Font.SIZE_LARGE, 65);
        } else { //時間到
          util.drawOutlinedText(g, "時間到", 64, 64, 13107200, 16777215,
              Font.SIZE_LARGE, 65);
        }
      } 
    } else if (phase == 3 || phase == 4) { //結果 // 訊息
      // The result screens run after releaseResources, so this block rebuilds bossImage from
      // midlet.bossFace, the damaged composite that finishStage handed over.
      if (needsInit == true) {
        needsInit = false;
        if (hurtStage <= 4) {
          levelImage = util.loadImage("LV_03.png"); //挑戰者牌
        } else {
          levelImage = util.loadImage("LV_0" + (util.randomBetweenOneAnd(2) + 3) + ".png"); //過關牌 LV4/5
        }
        bossImage = DirectUtils.createImage(54, 56, 16777215);
        imageGraphics = bossImage.getGraphics();
        imageGraphics.drawImage(midlet.bossFace, 0, 0, 20);
        imageGraphics = null;
        //玩家敗戰的訊息
        messages[0][0] = "你在丟哪裡啊？ 小笨蛋";
        messages[0][1] = "大肉腳！ 回家再練練吧";
        messages[0][2] = "哈哈！ 你太遜了！";
        messages[0][3] = "拜託拜託！ 打我打我！";
        messages[0][4] = "打不到我～ 打不到我～";
        messages[0][5] = "拜託～ 這種程度也想找我報仇?";
        messages[0][6] = "放個屁給你！ 哈哈！";
        //玩家得勝的訊息
        messages[1][0] = "拜託別打了！ 我知道我錯了！";
        messages[1][1] = "饒..了..我..吧.. 我..不..行..了..";
        messages[1][2] = "都是我的錯！ 不要再打我了！";
        messages[1][3] = "我承認我是豬頭～ 不要再K我了～～";
        messages[1][4] = "嗚... 我承認我錯了..";
        messages[1][5] = "好痛！好痛！ 不要打了啦";
        messages[1][6] = "嗚...我以後不敢 得罪您就是了！";
        // The draw from randomBetweenOneAnd(7) minus one indexes one of the seven entries in the
        // chosen row.
        messageIndex = util.randomBetweenOneAnd(7) - 1;
        int row;
        if (hurtStage < 5) {
          row = 0;
        }
        else {
          row = 1;
        }
        textLines = splitText(messages[row][messageIndex]);
      }
      // Black screen with an 88×108 white card. The level badge and boss portrait are drawn on the
      // card.
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 128, 128); //結果黑底
      g.setColor(255, 255, 255);
      g.fillRect(20, 10, 88, 108);
      g.drawImage(levelImage, 24, 14, 20); //挑戰者牌
      g.drawImage(bossImage, 34, 12, 20); //人像
      if (phase == 3 && blinkOn == true) {
        if (hurtStage >= 5) { //任務成功
          util.drawOutlinedText(g, "成功", 64, 114, 200, 16777215,
              Font.SIZE_LARGE, 65);
        } else { //時間到
          util.drawOutlinedText(g, "失敗", 64, 114, 13107200, 16777215,
              Font.SIZE_LARGE, 65);
        }
      } else if (phase == 4) { 
        // A message with no usable space leaves textLines[1] null, so only one line shows.
        if (textLines[0] != null) {
          util.drawOutlinedText(g, textLines[0], 64, 104, 16776960, 0,
              Font.SIZE_SMALL, 65);
        }
        if (textLines[1] != null) {
          util.drawOutlinedText(g, textLines[1], 64, 120, 16776960, 0,
              Font.SIZE_SMALL, 65);
        }
      }
    } else if (phase == 5) { //過關訊息
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 128, 128);
      // Computed once: tier from the saved score, grade from the tier, both compared with the old
      // midlet values and then stored back.
      if (needsInit) {
        needsInit = false;
        newTier = util.getTierFromScore(savedScore);
        newGrade = util.getGradeFromScore(newTier);
        tierUp = newTier > midlet.tier;
        promoted = newGrade > midlet.grade;
        midlet.score = savedScore;
        midlet.tier = newTier;
        midlet.grade = newGrade;
        if (tierUp) {
          itemNames[2] = "臉部元素增加";
          itemNames[4] = "炸彈";
          itemNames[6] = "臉部元素增加";
          itemNames[8] = "西瓜";
          itemNames[11] = "臉部元素增加";
          itemNames[13] = "菜刀";
          itemNames[15] = "大便";
          // Images exist only for the tiers where the constructor raises maxItemType. Other named
          // tiers show the name without the framed picture.
          if (newTier == 4) {
            itemImage = util.loadImage("item3.png");
          } else if (newTier == 8) {
            itemImage = util.loadImage("item4.png");
          } else if (newTier == 13) {
            itemImage = util.loadImage("item5.png");
          } else if (newTier == 15) {
            itemImage = util.loadImage("item6.png");
          }
        }
      }
      // With nothing new to announce, this screen is skipped and the game is left straight away.
      // If both changed, the promotion screen wins.
      if (!tierUp && !promoted) {
        phase = 6;
        leaveGame();
      } else if (promoted) {
        util.drawOutlinedText(g, "恭喜您！您已晉升為", 64, 42, 0, 16777215,
            Font.SIZE_SMALL, 65);
        if (blinkOn) {
          util.drawOutlinedText(g, midlet.titles[newGrade], 64, 72, 0, 16777215,
              Font.SIZE_LARGE, 65);
        }
      } else {
        util.drawOutlinedText(g, "隱藏功能開啟", 64, 42, 0, 16777215,
            Font.SIZE_SMALL, 65);
        if (itemImage != null) {
          if (blinkOn) {
            util.drawOutlinedText(g, itemNames[newTier], 64, 66, 0, 16777215,
                Font.SIZE_LARGE, 65);
          }
          // Grey 36×36 frame with a white 32×32 inner box. Anchor 3 centres the item picture in it
          // at (64, 96).
          g.setColor(128, 128, 128);
          g.fillRect(46, 78, 36, 36);
          g.setColor(255, 255, 255);
          g.fillRect(48, 80, 32, 32);
          g.drawImage(itemImage, 64, 96, 3);
        } else if (blinkOn == true) {
          util.drawOutlinedText(g, itemNames[newTier], 64, 72, 0, 16777215,
              Font.SIZE_LARGE, 65);
        }
      }
    } else if (phase == 6) {
    }
  }

  /**
   * Splits at the first space only, and drops that space. For example "哈哈！ 你太遜了！" becomes "哈哈！"
   * and "你太遜了！". A text with no space, or with a space at index 0, stays whole with a null second
   * line.
   */
  private String[] splitText(String text) {
    String[] texts = new String[2];
    int spaceAt = 0; //空格位置
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == ' ') {
        spaceAt = i;
        break;
      }
    }
    if (spaceAt > 0) {
      texts[0] = text.substring(0, spaceAt);
      texts[1] = text.substring(spaceAt + 1);
    } else {
      texts[0] = text;
      texts[1] = null;
    }
    return texts;
  }

  /**
   * r above 80 picks a special type, but only when types of 3 or higher are allowed. With
   * maxItemType 6 and r = 90, 90 % 4 + 3 = 5. Otherwise r % 2 + 1 gives type 1 or 2. The new item
   * sits at the player's right edge, and the caller sets its state.
   */
  private void spawnItem(int index) {
    int i = 0;
    int r = util.randomBetweenOneAnd(100);
    if (maxItemType >= 3 && r > 80) {
      i = r % (maxItemType - 2) + 3;
    } else {
      i = r % 2 + 1;
    }
    items[index] = new Player(util.loadImage("item" + i + ".png"),
        player.x + player.width, player.y);
    items[index].itemType = i;
    itemCollected[index] = false;
  }

  /**
   * Starts true so the first panel draw prints the starting time.
   */
  boolean panelDirty = true; //需重畫時間
  /**
   * Requires a call with init true first, since the digit redraw and the blit both use the panel
   * image.
   */
  private void drawTimerPanel(boolean init) {
    if (init) {
      panelImage = DirectUtils.createImage(128, 18, 16777215);
      panelGraphics = panelImage.getGraphics();
      panelGraphics.setColor(255, 255, 210);
      panelGraphics.fillRect(4, 2, 120, 14);
      panelGraphics.drawImage(util.loadImage("panel_l.png"), 0, 0, 20); //邊
      panelGraphics.drawImage(util.loadImage("panel_r.png"), 124, 0, 20); //邊
      panelGraphics.setColor(105, 49, 0);
      panelGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
      panelGraphics.drawString("TIME:", 6, 4, 20);
      panelGraphics.drawString("離開", 100, 3, 20);
      panelGraphics.setColor(69, 1, 87);
      panelGraphics.drawLine(4, 0, 124, 0);
      panelGraphics.drawLine(4, 1, 124, 1);
      panelGraphics.drawLine(4, 17, 124, 17);
      panelGraphics.setColor(229, 220, 178);
      panelGraphics.drawLine(4, 2, 124, 2);
      panelGraphics.drawLine(4, 16, 124, 16);
    }
    // Only the 16×12 digit area is cleared and rewritten. The digits turn red from 10 seconds
    // down.
    if (panelDirty) { //時間被更新
      panelDirty = false;
      panelGraphics.setColor(255, 255, 210);
      panelGraphics.fillRect(36, 4, 16, 12);
      if (timeLeft <= 10) {
        panelGraphics.setColor(255, 0, 0);
      } else {
        panelGraphics.setColor(105, 49, 0);
      }
      panelGraphics.drawString(" " + String.valueOf(timeLeft), 36, 4, 20);
    }
    // At y 110 the panel fills the rows below the 110-pixel background, down to 128.
    screenGraphics.drawImage(panelImage, 0, 110, 20); //底板
  }

  public final void drawBackground() {
    background.drawAt(screenGraphics, cameraX);
  }

  /**
   * Moves the player, then works through each item slot's state: a held item follows the hand, a
   * thrown item falls and is hit-tested at its centre, and a hit item is cleared. Then it scrolls
   * the camera and draws items, then the player.
   */
  public final void updatePlayField() {
    //玩家
    player.move();

    //物品
    for (int i = 0; i < 2; i++) {
      if (items[i] == null) {
        continue;
      }
      if (items[i].state == 0) { //拿在手上 跟著主角
        items[i].x = player.x + player.width;
        items[i].y = player.y;
      } else if (items[i].state == 1) { //丟出去的
        items[i].fall(); //物品往下丟
        items[i].move();
        // A hit marks the slot, switches the boss to mode 1, which updateBoss answers with
        // bobbing, and starts the hit effect at once. Hit sounds stop once the boss is beaten.
        if (boss.hitTest(items[i].x + items[i].halfWidth, items[i].y + items[i].halfHeight)) {
          if (midlet.soundOn) {
            if (items[i].itemType >= 3) {
              if (hurtStage < 5) {
                effects.playSound("/res/002c.ott", 1);
              }
            }
            else {
              if (hurtStage < 5) {
                effects.playSound("/res/002a.ott", 1); //打擊
              }
            }
          }
          itemCollected[i] = true;
          items[i].state = 2; //物品收回
          boss.mode = 1;
          boss.enraged = true;
          updateHitEffect(i);
        }
      } else if (items[i].state == 2) { //收回的
        itemCollected[i] = false;
        items[i].state = 0;
        items[i] = null;
        if (items[0] == null) {
          spawnItem(i);
        }
      }
    }

    //鏡頭
    if (player.x - cameraX <= 20) {
      cameraX -= player.maxSpeedX;
    } else if ((cameraX + 128) - (player.x + 33) <= 20) {
      cameraX += player.maxSpeedX;
    }
    // The clamp keeps the 128-pixel view inside the 256-pixel background.
    if (cameraX <= 0) {
      cameraX = 0;
    } else if (cameraX >= 128) {
      cameraX = 128;
    }

    //畫面 繪圖
    if (items[0] != null) {
      items[0].drawAt(screenGraphics, cameraX);
    }
    if (items[1] != null) {
      items[1].drawAt(screenGraphics, cameraX);
    }
    player.drawAt(screenGraphics, cameraX);
    screenGraphics.drawImage(playerRightImage, player.x - cameraX + 33, player.y, 20);
  }

  //======================================
  private void updateHitEffect(int itemIndex) {
    // The stage check uses the damage from earlier hits only, so stages lag one hit. For example,
    // with 30 damage a type 1 hit leaves stage 1 and brings damage to 40, and the next hit raises
    // the stage to 2.
    if (hitEffects[itemIndex] == null) {
      updateHurtStage();
    }
    //起始
    if (hitEffects[itemIndex] == null) {
      if (items[itemIndex].itemType == 1) {
        damage += 10;
        hitEffects[itemIndex] = new Player(hit1Frames[0], items[itemIndex].x - 6, boss.y + 8);
        hitEffects[itemIndex].itemType = items[itemIndex].itemType;
        hitEffects[itemIndex].setFrames(hit1Frames, hit1Index);
        hitEffects[itemIndex].animSpeed = 3;
        if (flashEffects[itemIndex] == null) {
          flashEffects[itemIndex] = new Player(flashImage, items[itemIndex].x - 6, boss.y + 8);
        }
      } else if (items[itemIndex].itemType == 2) {
        damage += 10;
        hitEffects[itemIndex] = new Player(hit2Frames[0], items[itemIndex].x - 6, boss.y + 8);
        hitEffects[itemIndex].itemType = items[itemIndex].itemType;
        hitEffects[itemIndex].setFrames(hit2Frames, hit2Index);
        hitEffects[itemIndex].animSpeed = 2;
        if (flashEffects[itemIndex] == null) {
          flashEffects[itemIndex] = new Player(flashImage, items[itemIndex].x - 6, boss.y + 8);
        }
      } else if (items[itemIndex].itemType == 3) {
        damage += 20;
        hitEffects[itemIndex] = new Player(hit3Frames[0], items[itemIndex].x - 6, boss.y + 8);
        hitEffects[itemIndex].itemType = items[itemIndex].itemType;
        hitEffects[itemIndex].setFrames(hit3Frames, hit3Index);
        hitEffects[itemIndex].animSpeed = 2;
      } else if (items[itemIndex].itemType == 4) {
        damage += 10;
        hitEffects[itemIndex] = new Player(hit4Frames[0], items[itemIndex].x - 6, boss.y + 8);
        hitEffects[itemIndex].itemType = items[itemIndex].itemType;
        hitEffects[itemIndex].setFrames(hit4Frames, hit4Index);
        hitEffects[itemIndex].animSpeed = 4;
      } else if (items[itemIndex].itemType == 5) {
        damage += 40;
        hitEffects[itemIndex] = new Player(hit5Frames[0], items[itemIndex].x - 6, boss.y + 2);
        hitEffects[itemIndex].itemType = items[itemIndex].itemType;
        hitEffects[itemIndex].setFrames(hit5Frames, hit5Index);
        // Type 5 stores its offset from the boss so that each step can re-anchor it to the moving
        // boss.
        hitEffects[itemIndex].pivot = items[itemIndex].x - 6 - boss.x; //位移量
      } else if (items[itemIndex].itemType == 6) {
        damage += 20;
        hitEffects[itemIndex] = new Player(hit6Frames[0], items[itemIndex].x - 6, boss.y + 8);
        hitEffects[itemIndex].itemType = items[itemIndex].itemType;
        hitEffects[itemIndex].setFrames(hit6Frames, hit6Index);
        hitEffects[itemIndex].animSpeed = 3;
      }
    }
    //更新
    if (hitEffects[itemIndex].itemType == 1) {
      hitEffects[itemIndex].nextFrame(0);
      hitEffects[itemIndex].advance();
      hitEffects[itemIndex].step++;
      if (hitEffects[itemIndex].step >= 8) {
        hitEffects[itemIndex] = null; //命中效果結束
        return;
      }
    } else if (hitEffects[itemIndex].itemType == 2) {
      hitEffects[itemIndex].nextFrame(0);
      hitEffects[itemIndex].advance();
      hitEffects[itemIndex].step++;
      if (hitEffects[itemIndex].step >= 8) {
        hitEffects[itemIndex] = null; //命中效果結束
        return;
      }
    } else if (hitEffects[itemIndex].itemType == 3) {
      hitEffects[itemIndex].nextFrame(0);
      hitEffects[itemIndex].advance();
      hitEffects[itemIndex].step++;
      if (hitEffects[itemIndex].step >= 8) {
        hitEffects[itemIndex] = null; //命中效果結束
        return;
      }
      if (hitEffects[itemIndex].step == 4) {
        imageGraphics.drawImage(util.loadImage("hit3.png"), 0, 4, 20);
        boss.image = bossImage;
      }
    } else if (hitEffects[itemIndex].itemType == 4) {
      hitEffects[itemIndex].nextFrame(0);
      hitEffects[itemIndex].advance();
      hitEffects[itemIndex].x = boss.x;
      hitEffects[itemIndex].step++;
      if (hitEffects[itemIndex].step >= 4) {
        hitEffects[itemIndex] = null; //命中效果結束
        return;
      }
      if (hitEffects[itemIndex].step == 3) {
        imageGraphics.drawImage(util.loadImage("hit4.png"), 12, 10, 20);
        boss.image = bossImage;
      }
    } else if (hitEffects[itemIndex].itemType == 5) {
      hitEffects[itemIndex].nextFrame(0);
      // Type 5 follows the boss on both axes instead of calling advance().
      hitEffects[itemIndex].x = boss.x + hitEffects[itemIndex].pivot;
      hitEffects[itemIndex].y = boss.y + 2;
      hitEffects[itemIndex].step++;
      if (hitEffects[itemIndex].step >= 8) {
        hitEffects[itemIndex] = null; //命中效果結束
        return;
      }
      if (hitEffects[itemIndex].step == 4) {
        imageGraphics.drawImage(util.loadImage("hit5.png"), hitEffects[itemIndex].x - boss.x + 6, 2, 20);
        boss.image = bossImage;
      }
    } else if (hitEffects[itemIndex].itemType == 6) {
      hitEffects[itemIndex].nextFrame(0);
      hitEffects[itemIndex].advance();
      hitEffects[itemIndex].step++;
      if (hitEffects[itemIndex].step >= 8) {
        hitEffects[itemIndex] = null; //命中效果結束
        return;
      }
      if (hitEffects[itemIndex].step == 4) {
        imageGraphics.drawImage(util.loadImage("hit6.png"), hitEffects[itemIndex].x - boss.x + 6, 16, 20);
        boss.image = bossImage;
      }
    }
    //繪圖
    hitEffects[itemIndex].move();
    // An effect that ended above has already returned, so only live effects are moved and drawn.
    hitEffects[itemIndex].drawCentered(screenGraphics, cameraX, 3);
    //閃光
    if (flashEffects[itemIndex] != null) {
      flashEffects[itemIndex].step++;
      if (flashEffects[itemIndex].step >= 4) {
        flashEffects[itemIndex] = null;
        return;
      }
      flashEffects[itemIndex].move();
      flashEffects[itemIndex].drawCentered(screenGraphics, cameraX, 3);
    }
  }

  /**
   * Checks run in order. Each branch also needs the stage to be at or below the previous one, so a
   * stage is never lowered and each overlay is drawn once.
   */
  private void updateHurtStage() {
    if (damage >= 40 && damage < 80 && hurtStage <= 1) {
      hurtIndex = 1;
      imageGraphics.drawImage(util.loadImage("hurt2.png"), 29, 28, 20);
      boss.image = bossImage;
      hurtStage = 2;
    } else if (damage >= 80 && damage <= 120 && hurtStage <= 2) {
      hurtIndex = 2;
      imageGraphics.drawImage(util.loadImage("hurt3.png"), 10, 18, 20);
      boss.image = bossImage;
      hurtStage = 3;
    } else if (damage >= 120 && damage <= 150 && hurtStage <= 3) {
      hurtIndex = 3;
      imageGraphics.drawImage(util.loadImage("hurt4.png"), 13, 40, 20);
      boss.image = bossImage;
      hurtStage = 4;
    } else if (damage >= 150 && hurtStage <= 4) {
      hurtIndex = 4;
      imageGraphics.drawImage(util.loadImage("hurt5.png"), 11, 20, 20);
      boss.image = bossImage;
      hurtStage = 5;
    }
  }

  private void buildBossImage() {
    // DirectUtils fills the new image with 16777215, which is 0x00FFFFFF as ARGB with a zero alpha
    // byte. The face goes at (9, 20) and the body below it at (9, 56).
    bossImage = DirectUtils.createImage(54, 62, 16777215);
    imageGraphics = bossImage.getGraphics();
    imageGraphics.drawImage(midlet.bossFace, 9, 20, 20);
    imageGraphics.drawImage(util.loadImage("body.png"), 9, 56, 20);
  }

  /**
   * Loads frames 1 and 2 of each hit set as hitNM.png, and only frame 1 for sets 4 and 5.
   */
  private void loadHitFrames() {
    for (int i = 0; i < 2; i++) {
      hit1Frames[i] = util.loadImage("hit1" + (i + 1) + ".png");
    }
    for (int i = 0; i < 2; i++) {
      hit2Frames[i] = util.loadImage("hit2" + (i + 1) + ".png");
    }
    for (int i = 0; i < 2; i++) {
      hit3Frames[i] = util.loadImage("hit3" + (i + 1) + ".png");
    }
    hit4Frames[0] = util.loadImage("hit41.png");
    hit5Frames[0] = util.loadImage("hit51.png");
    for (int i = 0; i < 2; i++) {
      hit6Frames[i] = util.loadImage("hit6" + (i + 1) + ".png");
    }
  }

  /**
   * Boss AI is fed only during play: a target 20 pixels right of player.x and the player's speed.
   * The boss is still moved and drawn in the end phase. Running hit effects are updated last, so
   * they draw over the boss.
   */
  public final void updateBoss() {
    if (boss.mode == 1) {
      boss.bob(6, 3, 12);
    }

    if (phase == 1) {
      boss.ballX = player.x + 20;
      boss.playerSpeedX = player.speedX;
      boss.update();
    }
    boss.move();
    boss.drawAt(screenGraphics, cameraX);
    //命中效果
    if (hitEffects[0] != null) {
      updateHitEffect(0);
    }
    if (hitEffects[1] != null) {
      updateHitEffect(1);
    }
  }

  //========================================
  /*按键发生变化函数，参数为按键的编号*/
  public final void keyPressed(int keyCode) {
    int i;
    // Left and right start movement, which keyReleased stops.
    if (phase == 1) { //遊戲
      switch (keyCode) {
        case FullCanvas.KEY_SOFTKEY2: //右軟鍵
          // phase is set to 6 before resources are released, so a paint arriving afterwards
          // reaches the empty branch instead of touching released objects.
          phase = 6;
          releaseResources();
          leaveGame();
          break;
        case FullCanvas.KEY_LEFT_ARROW:
        case Canvas.KEY_NUM4: //左
          player.moveLeft();
          break;
        case FullCanvas.KEY_RIGHT_ARROW:
        case Canvas.KEY_NUM6: //右
          player.moveRight();
          break;
        case Canvas.KEY_NUM5: //中
        case FullCanvas.KEY_DOWN_ARROW:
        case Canvas.KEY_NUM8: //撃
          // The first empty slot gets a new item thrown at once. Otherwise the first held item is
          // thrown, with a sound. If both are in flight, nothing happens.
          for (i = 0; i < 2; i++) {
            if (items[i] == null) {
              spawnItem(i);
              items[i].state = 1; //丟出物品
              break;
            }
            if (items[i].state == 0) {
              if (midlet.soundOn) {
                effects.playSound("/res/002b.ott", 1);
              }
              items[i].state = 1; //丟出物品
              break;
            }
          }
          break;
      }
    } else if (phase == 2) { //結束
      // Each key press in phases 2, 3 and 5 needs phaseTimer past a small threshold first, while
      // phase 4 moves on at once.
      if (phaseTimer > 2) {
        finishStage();
      }
    } else if (phase == 3) { //結果
      if (phaseTimer > 3) {
        phaseTimer = 0;
        phase = 4;
      }
    } else if (phase == 4) { //訊息
      phaseTimer = 0;
      phase = 5;
      needsInit = true;
    } else if (phase == 5) { //過關訊息
      if (phaseTimer >= 6) {
        phaseTimer = 0;
        phase = 6;
        leaveGame();
      }
    }
  }

  //========================================
  public final void keyReleased(int keyCode) {
    // Movement lasts only while a key is held.
    if (phase == 1) {
      player.stop();
    }
  }

  /**
   * The damaged composite is handed to midlet.bossFace before releaseResources drops the field,
   * and the result screens rebuild from it.
   */
  private void finishStage() {
    needsInit = true;
    midlet.bossFace = bossImage;
    phaseTimer = 0; //從零開始
    releaseResources();
    phase = 3; //結果

    if (won) {
      savedScore = saveUserData();
    }

    if (stageIndex < 3) {
      saveBossRecord();
    }
  }

  /**
   * Cancels the three timers still running at this point, drops the result-screen data and shows
   * title screen 3.
   */
  private void leaveGame() {
    if (frameTimer != null) {
      frameTimer.cancel();
      frameTimer = null;
    }
    if (resultTimer != null) {
      resultTimer.cancel();
      resultTimer = null;
    }
    if (stageTimer != null) {
      stageTimer.cancel();
      stageTimer = null;
    }
    levelImage = null;
    itemImage = null;
    messages = null;
    itemNames = null;
    midlet.showTitle(3);
  }

  /**
   * A win adds one to midlet.score, and anything else writes 0. The value is stored as a single
   * int in record 1 of "UserData". Exceptions in either step are swallowed, so the score is
   * returned even if nothing was stored.
   */
  private int saveUserData() {
    int score;
    byte[] record = null;
    RecordStore rs = null;
    ByteArrayOutputStream baos = null;
    DataOutputStream dos = null;

    score = 0;
    if (hurtStage >= 5) {
      score = midlet.score + 1;
    }

    try {
      baos = new ByteArrayOutputStream();
      dos = new DataOutputStream(baos);
      dos.writeInt(score);
      record = baos.toByteArray();
      baos.close();
      dos.close();
      baos = null;
      dos = null;
    } catch (Exception ex) {
    }

    try {
      rs = RecordStore.openRecordStore("UserData", true);
      rs.setRecord(1, record, 0, record.length);
      rs.closeRecordStore();
    } catch (Exception e) {
    }

    rs = null;
    baos = null;
    dos = null;
    record = null;

    return score;
  }

  /**
   * Rewrites this stage's record in "BossData" at id stageIndex + 1: the name as UTF, five ints
   * copied from columns 1 to 5, then the win and loss counts, one of which this round increments.
   */
  private void saveBossRecord() {
    byte[] record = null;
    RecordStore rs = null;
    ByteArrayOutputStream baos = null;
    DataOutputStream dos = null;
    String[][] Boss_Records = null;
    int wcount = 0, lcount = 0;

    //load
    Boss_Records = util.loadBossRecords();
    // Columns 6 and 7 hold the win and loss counts as decimal strings. They are parsed outside the
    // try blocks.
    wcount = Integer.parseInt(Boss_Records[stageIndex][6]);
    lcount = Integer.parseInt(Boss_Records[stageIndex][7]);

    //update
    if (hurtStage >= 5) {
      wcount++;
    } else {
      lcount++;
    }

    //save
    try {
      baos = new ByteArrayOutputStream();
      dos = new DataOutputStream(baos);
      dos.writeUTF(Boss_Records[stageIndex][0]);
      for (int i = 1; i <= 5; i++) {
        dos.writeInt(Integer.parseInt(Boss_Records[stageIndex][i]));
      }
      dos.writeInt(wcount);
      dos.writeInt(lcount);
      record = baos.toByteArray();
      baos.close();
      dos.close();
      baos = null;
      dos = null;
    } catch (Exception ex) {
    }

    try {
      rs = RecordStore.openRecordStore("BossData", true);
      rs.setRecord(stageIndex + 1, record, 0, record.length);
      rs.closeRecordStore();
    } catch (Exception e) {
    }

    rs = null;
    baos = null;
    dos = null;
    record = null;
  }

  //==========================================
  private void releaseResources() {
    // Drops the play objects before the result screens. After this, paint must only reach phases 3
    // to 6, which never touch the player, boss, items or effect arrays.
    effects = null;
    background.textLines = null;
    background = null;
    items = null;
    hitEffects = null;
    panelImage = null;
    player = null;
    bossImage = null;
    boss = null;
    hit1Frames = null;
    hit2Frames = null;
    hit3Frames = null;
    hit4Frames = null;
    hit5Frames = null;
    hit6Frames = null;
    playerRightImage = null;
    flashEffects = null;
    flashImage = null;
    screenGraphics = null;
    panelGraphics = null;
    imageGraphics = null;
    hit1Index = null;
    hit2Index = null;
    hit3Index = null;
    hit4Index = null;
    hit5Index = null;
    hit6Index = null;
  }
}
