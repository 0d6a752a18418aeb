/*
 * Lets one TimerTask class drive several canvases. Each constructor stores one canvas and a
 * taskType, and run() calls the matching method on that canvas each time the timer fires. Canvases
 * are checked title first, then game, then setup, and an unknown taskType does nothing.
 */
package com.dordetor.kickboss.ui40;

import java.util.TimerTask;

// 依照taskType呼叫對應畫面的動作
public class GameTimerTask extends TimerTask {
	// 加入不同物件的指標(依照需求)
  GameFullCanvas gameCanvas = null;
  TitleFullCanvas titleCanvas = null;
  SetFullCanvas setupCanvas = null;
	
	/**
	 * Its meaning depends on the canvas. For the game canvas, 0 to 3 map to tick, countdown,
	 * advanceFrame and requestRepaint.
	 */
	int taskType;
	
	public GameTimerTask(TitleFullCanvas titleCanvas,int taskType){
		this.titleCanvas = titleCanvas;
		this.taskType = taskType;
	}
	
	public GameTimerTask(GameFullCanvas gameCanvas,int taskType){
		this.gameCanvas = gameCanvas;
		this.taskType = taskType;
	}
	
	public GameTimerTask(SetFullCanvas setupCanvas,int taskType){
		this.setupCanvas = setupCanvas;
		this.taskType = taskType;
	}

	public final void run() {
		// 主選單
		if(titleCanvas != null){
			if(taskType == 0){
				titleCanvas.nextScreen();		
			}else if(taskType == 1){
				titleCanvas.toggleCursor();
			}
		}
		// 遊戲中
		else if(gameCanvas != null){
			if(taskType == 0){
				gameCanvas.tick();
			}else if(taskType == 1){
				gameCanvas.countdown();
			}else if(taskType == 2){
				gameCanvas.advanceFrame();
			}
			else if(taskType == 3){
				gameCanvas.requestRepaint();
			}
		}
		// 人物角色設定 
		else if(setupCanvas != null){
			if(taskType == 0){
				setupCanvas.advance();
			}
			else if(taskType == 1){
				setupCanvas.requestRepaint();
			}
		}
	}

}
