/*
 * Drives the boss sprite that walks left and right. update() first sets moving from speedX, then
 * think() picks a random target X and starts walking when the boss has stopped, or zeroes speedX
 * once it is within 10 pixels of that target. setLevel sets the top speed, how often the boss
 * rests (chance) and kind, and kind chooses how eagerly think() reacts to the player and the ball.
 * bob() and hitTest() work on their own, outside this loop.
 */
package com.dordetor.kickboss.ui40;

import javax.microedition.lcdui.Image;

class Boss extends Sprite {

	int idle = 0;
	int mode = 0; // 跳動模式(1.上下跳)
	int timer = 0; // 跳動timer
	int bobStep = 1; // 上下浮動
	public int startX, startY; // 起始座標
	public int moving = 0; // 移動狀態 (0.不動 1.移動)
	public int kind = 0; // 怪物的類別
	boolean enraged = false; // 暴走狀態
	public int targetX; // 目標X位置
	public int ballX; // 球的X位置
	public int playerSpeedX; // 玩家的水平速度
	int chance = 0; // 進入待機狀態的機率(0~100) 越高越容易停下 越低越容易動

	public Boss(Image image, int x, int y) {
		super(image, x, y);
		this.startX = x;
		this.startY = y;
	}

	/**
	 * Levels outside 0 to 8 leave kind, maxSpeedX and chance as they were. From level 5 up, chance
	 * is high, but enraged makes the boss move at once on the next think().
	 */
	public final void setLevel(int level) {
		if (level == 0) {
			kind = 1;
			maxSpeedX = 2;
			chance = 90;
		} else if (level == 1) {
			kind = 1;
			maxSpeedX = 3;
			chance = 80;
		} else if (level == 2) {
			kind = 2;
			maxSpeedX = 4;
			chance = 70;
		} else if (level == 3) {
			kind = 3;
			maxSpeedX = 4;
			chance = 60;
		} else if (level == 4) {
			kind = 4;
			maxSpeedX = 5;
			chance = 50;
		} else if (level == 5) {
			kind = 5;
			maxSpeedX = 6;
			chance = 95;
			enraged = true; // 下次思考時立刻移動
		} else if (level == 6) {
			kind = 6;
			maxSpeedX = 7;
			chance = 96;
			enraged = true;
		} else if (level == 7) {
			kind = 7;
			maxSpeedX = 8;
			chance = 97;
			enraged = true;
		} else if (level == 8) {
			kind = 8;
			maxSpeedX = 9;
			chance = 98;
			enraged = true;
		}
	}

	public final void move() {
		x = x + speedX;
		y = y - speedY;

		clampX();
	}

	public final void update() {
		updateMoving(); // 更新"移動"狀態
		think(); // 更新AI
	}

	// 更新"移動"狀態
	public final void updateMoving() {
		if (speedX != 0)
			moving = 1;
		else
			moving = 0;
	}

	// 更新AI
	public final void think() {
		if (moving == 0) {
			// Kinds below 5 move only on a random roll or when enraged. This includes the default
			// kind 0 when setLevel was never called. So the next branch only ever sees kinds 5 and
			// 6, despite its kind >= 4 test.
			if (kind < 5) {
				// 停一下再動
				if (!enraged) {
					// A roll must reach chance to start a walk. At chance 90, only the top rolls
					// move the boss, so it mostly waits.
					if (util.randomBetweenOneAnd(100) >= chance) {
						pickTarget();
					}
				} else {
					enraged = false;
					pickTarget();
				}
			} else
			if (kind >= 4 && kind < 7) {
				// 玩家移動或球靠近時也會移動,否則停一下再動
				if (enraged || util.randomBetweenOneAnd(100) >= chance
						|| isPlayerMoving() || isBallNear(10)) {
					if (enraged) {
						enraged = false;
					}
					pickTarget();
				}
			} else
			if (kind >= 7) {
				// 玩家移動或球靠近時也會移動,否則停一下再動
				if (enraged || util.randomBetweenOneAnd(100) >= chance
						|| isPlayerMoving() || isBallNear(14)) {
					if (enraged) {
						enraged = false;
					}
					pickTarget();
				}
			}
		} else {
			// 到達目標附近,強迫停下來
			if (enraged || (Math.abs(targetX - x)) <= 10) {
				// Being within 10 pixels counts as arriving. On the next update, updateMoving then
				// reports the boss as stopped.
				speedX = 0;
			}
		}
	}

	// 球是否靠近身體中心
	private final boolean isBallNear(final int offset) {
		if (Math.abs(ballX - (x + 27)) <= offset) {
			return true;
		} else {
			return false;
		}
	}

	// 玩家是否在移動
	private final boolean isPlayerMoving() {
		if (playerSpeedX != 0) {
			return true;
		} else {
			return false;
		}
	}

	// 挑選目標位置
	private final void pickTarget() {
		// 的確要動,開始隨便找個目標
		moving = 1;
		targetX = util.randomBetweenOneAnd(220);
		// If the roll equals x, no direction is set. speedX stays 0, and the next updateMoving
		// clears moving again.
		if (targetX < x)
		{
			moveLeft();
		} else if (targetX > x) {
			moveRight();
		}
	}

	// 上下跳動
	public final void bob(final int dis, final int speed, final int interval) {
		// Reverses at startY and at startY+dis, so y swings in that band by speed pixels per call.
		// In mode 1 the bounce ends after interval calls and snaps y back to startY.
		if (y <= startY) {
			bobStep = speed;
		} else if (y >= startY + dis) {
			bobStep = -1 * speed;
		}
		y = y + bobStep;

		if (mode == 1) // 上下跳
		{
			// 跳動timer
			timer = timer + 1;
			if (timer >= interval) {
				// 結束此模式
				mode = 0;
				timer = 0;
				y = startY; // 強制回到起始
			}
		}
	}

	// 本物體所含的HitTest(只檢查身體內縮後的範圍)
	public final boolean hitTest(int impactX, int impactY) {
		boolean hit = false;

		// Checks an inset box: 9 pixels in from each side, 20 from the top and 6 from the bottom.
		// For example, width 54 at x 100 accepts impactX from 109 to 145.
		if (impactX >= (x + 9) && impactX <= ((x + 9) + (width - 18))
				&& impactY >= (y + 20)
				&& impactY <= ((y + 20) + (height - 26))) {
			hit = true;
		}
		return hit;

	}

}
