/*
 * Extends Sprite with an optional horizontal clamp, a capped fall speed that flags landing, an
 * upward drift, and frame animation. setFrames must run before nextFrame. It stores the images and
 * a sequence of image indices, kept as strings, which nextFrame cycles through.
 */
package com.dordetor.kickboss.ui40;

import java.util.Vector;

import javax.microedition.lcdui.Image;

class Player extends Sprite {
	
	int itemType;
	int state; // 狀態
	public boolean bounded = false; // 是否對畫面做 x軸的範圍限定

	public int step = 0;
	public int frameIndex = 0;
	public int animSpeed = 0; // 效果每幀上升的像素

	// ------ 可動態設定的動畫 ----------//
	public int pivot;
	Vector frameImages = new Vector();
	Vector frameKeys = new Vector();
	int frameCount = -1;

	// ----------------- 可動態設定的動畫 --------------//

	public Player(Image playerImage, int x, int y) {
		super(playerImage, x, y);
		state = 0;
	}

	public final void clampX() {
		// 限制在畫面水平範圍內
		if (this.bounded) {
			if (x <= 0) {
				x = 0;
			}
			else if (x >= 256 - (width + 33)) {
				x = 256 - (width + 33);
			}
		}
	}
	
	// 下墜
	public final void fall() {
		// Only speedY changes here. It grows by 1 per call up to 8, and any y of 128 or more sets
		// state 2 and zeroes it.
		speedY++;
		if (speedY >= 8) {
			speedY = 8;
		}
		
		// 用y來判斷有無撞到地板(非畫軸空間)
		if (y >= 128) {
			state = 2; // 落地
			speedY = 0;
		}
	}
	
	// 動畫設定
	public final void setFrames(Image[] images, int frameKeys[]) {
		int imageLen = images.length;
		this.frameCount = frameKeys.length;// 總共幾張圖
		frameImages.removeAllElements();
		this.frameKeys.removeAllElements();

		for (int i = 0; i < imageLen; ++i) {
			// 原始圖檔,包含 N 張圖
			frameImages.addElement(images[i]);
		}

		// 設定每張圖的顯示順序(0,1,2,...)
		for (int i = 0; i < this.frameCount; ++i) {
			this.frameKeys.addElement(String.valueOf(frameKeys[i]));
		}
	}

	// 效果上升
	public final void advance() {
		y -= animSpeed;
	}

	// 換下一張圖
	public final void nextFrame(int freq) {
		// Wraps after the last key, starting past index 0. With keys {0,1,0,2}, the images shown
		// are 1, 0, 2, 0, 1 and so on.
		if (this.frameIndex >= this.frameCount - 1) {
			this.frameIndex = 0;
		} else {
			++this.frameIndex;
		}

		// 更新Image(用整數表示字串,例如0表示第一張圖)
		this.image = (Image) frameImages.elementAt(Integer
				.parseInt((String) this.frameKeys
						.elementAt(this.frameIndex)));
	}
}
