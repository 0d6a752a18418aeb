// Stand-in for Nokia's UI API (com.nokia.mid.ui.DirectUtils), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

	// a mutable image of that size filled with that colour
	public static Image createImage(int width, int height, int argb) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(argb & 0xffffff);
		g.fillRect(0, 0, width, height);
		return image;
	}
}
