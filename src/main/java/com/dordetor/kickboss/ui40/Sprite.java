/*
 * Holds an image with its position and speed on each axis. move applies the speed and keeps x
 * between 0 and 256 minus the width, stopping horizontal motion at either edge.
 */
package com.dordetor.kickboss.ui40;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Sprite
{
	public Sprite(Image _image, int _x, int _y)
	{
		this.image = _image;
		this.x = _x;
		this.y = _y;
		this.width = _image.getWidth();
		this.height = _image.getHeight();
		// Half sizes are cached for drawCentered, which adds them to x and y.
		this.halfWidth = (this.width>>1);
		this.halfHeight = (this.height>>1);
	}

	public void move()
	{
		this.x+=this.speedX;
		this.y+=this.speedY;
		// Only x is bounded; y may run past any edge.
		clampX();
	}

	/**
	 * maxSpeedX and maxSpeedY start at 0, so these have no effect until those fields are set.
	 */
	public final void moveUp()
	{
		this.speedY=-this.maxSpeedY;
	}

	public final void moveLeft()
	{
		this.speedX=-this.maxSpeedX;
	}

	public final void moveRight()
	{
		this.speedX=this.maxSpeedX;
	}

	public final void stop()
	{
		this.speedX=0;
		this.speedY=0;
	}

	public final void draw(Graphics g)
	{
		g.drawImage(this.image, this.x, this.y, (Graphics.TOP|Graphics.LEFT));
	}

	public final void drawAt(Graphics g, int offset)
	{
		g.drawImage(this.image, this.x-offset, this.y, (Graphics.TOP|Graphics.LEFT));
	}

	public final void drawCentered(Graphics g, int offsetX, int anchor)
	{
		g.drawImage(this.image, (this.x-offsetX)+this.halfWidth, this.y+this.halfHeight, anchor);
	}

	/**
	 * A 20-pixel-wide image, for example, is held between x 0 and 236.
	 */
	public void clampX()
	{
		if(this.x<=0)
		{
			this.x = 0;
			this.speedX = 0;
		}
		else if(this.x>=(256-this.width))
		{
			this.x=(256-this.width);
			this.speedX = 0;
		}
	}

	public int x;
	public int y;
	public int width;
	public int height;
	public int halfWidth;
	public int halfHeight;
	public int speedX;
	public int speedY;
	public int maxSpeedX;
	public int maxSpeedY;
	public Image image;
	public String[] textLines;
}
