/*
 * Static helpers for the title canvas: drawing a 63×14 button and outlined text, loading images
 * from /res/, reading the saved score and the three boss slot records, and mapping a score to a
 * tier and a tier to a grade. The slot reader expects the layout clearRecords writes: one UTF
 * string, then seven ints.
 */
package com.dordetor.kickboss.ui40;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class util
{
	/**
	 * A nonzero selected picks the highlight fill. The label is centred in the 63-pixel width, so
	 * a 43-pixel label starts at x + 10.
	 */
	public static final void drawButton(Graphics g, String label, int x, int y, int selected)
	{
		if (0 == selected)		g.setColor(0xd0fcaa);
		else					g.setColor(0x81bf99);
		g.fillRoundRect(x, y, 63, 14, 6, 6);
		g.setColor(0x5c8d8d);
		g.drawRoundRect(x, y, 63, 14, 6, 6);

		g.setColor(0x000000);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(label, x + (63 - g.getFont().stringWidth(label)) / 2, y + 1, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * nextInt() % max lies between -(max - 1) and max - 1, so abs gives 0 to max - 1 and adding 1
	 * yields 1 to max, for example 1–6 for max 6. max must be positive; zero makes the remainder
	 * throw.
	 */
	public static final int randomBetweenOneAnd(int max)
	{
		Random rand = new Random();
		return 1 + Math.abs(rand.nextInt() % max);
	}

	/**
	 * Returns null instead of throwing when the resource is missing or cannot be decoded.
	 */
	public static final Image loadImage(String imageName)
	{
		try
		{
			String filename = "/res/" + imageName;
			return Image.createImage(filename);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * An empty UserData store is seeded with one record holding int 0, and 0 is returned.
	 * Otherwise the first int of record 1 is the score. An exception before the read leaves the
	 * result at 0.
	 */
	public static final int loadUserData()
	{
		DataInputStream dataInputStream = null;
		DataOutputStream dataOutputStream = null;
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		RecordStore store = null;

		int score = 0;

		try
		{
			store = RecordStore.openRecordStore("UserData", true);
			if (store.getNumRecords() == 0)
			{
				// 建立新的 RecordStore
				baos = new ByteArrayOutputStream();
				dataOutputStream = new DataOutputStream(baos);

				dataOutputStream.writeInt(0);

				byte[] bytes = baos.toByteArray();
				store.addRecord(bytes, 0, bytes.length);    //新增record
				baos.close();
				dataOutputStream.close();
			}
			else
			{
				bais = new ByteArrayInputStream(store.getRecord(1));
				dataInputStream = new DataInputStream(bais);

				score = dataInputStream.readInt();
				
				dataInputStream.close();
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
		dataInputStream = null;
		dataOutputStream = null;
		bais = null;
		baos = null;
		store = null;

		return score;
	}
	

	/**
	 * Reads records 1–3 as a name and seven ints, stored as decimal strings in columns 0–7. A
	 * missing or short record throws and ends the loop, leaving unread entries null, so the store
	 * must be seeded first.
	 */
	public static final String[][] loadBossRecords()
	{
		RecordStore store = null;
		ByteArrayInputStream bais = null;
		DataInputStream dataInputStream = null;
		String[][] records = new String[3][8];

		try
		{
			store = RecordStore.openRecordStore("BossData", true);
			if (store != null)
			{
				for (int i=0; i < 3; i++)
				{
				    bais = new ByteArrayInputStream(store.getRecord(i+1));
					dataInputStream = new DataInputStream(bais);

					records[i][0] = dataInputStream.readUTF();
					for (int j=1; j <= 7; j++)
						records[i][j] = "" + dataInputStream.readInt();
				}
				dataInputStream.close();
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}
		bais = null;
		dataInputStream = null;
		store = null;

		return records;
	}

    /**
     * 繪製帶有外框的文字
     */
	public static final void drawOutlinedText(Graphics graphics, String text, int x, int y, int foregroundColor, int backgroundColor, int fontSize, int options)
	{
	    // Draws the text in the background colour at all eight one-pixel offsets, then in the
	    // foreground colour at (x, y), which leaves a one-pixel outline.
	    Font    font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, fontSize);

	    graphics.setFont(font);

	    graphics.setColor(backgroundColor);
		graphics.drawString(text, x, y - 1, options);
		graphics.drawString(text, x - 1, y - 1, options);
		graphics.drawString(text, x - 1, y, options);
		graphics.drawString(text, x - 1, y + 1, options);
		graphics.drawString(text, x, y + 1, options);
		graphics.drawString(text, x + 1, y + 1, options);
		graphics.drawString(text, x + 1, y, options);
		graphics.drawString(text, x + 1, y - 1, options);

	    graphics.setColor(foregroundColor);
		graphics.drawString(text, x, y, options);
	}

	/**
	 * Scores below 3, negatives included, give 0 and scores of 80 or more give 15. The bands are
	 * half-open: 27 falls in 26–29 and returns 8.
	 */
	public static final int getTierFromScore(final int score)
	{
		if		(score >= 3		&&		score < 5)			return 1;
		else if	(score >= 5		&&		score < 8)			return 2;
		else if	(score >= 8		&&		score < 12)			return 3;
		else if	(score >= 12	&&		score < 15)			return 4;
		else if	(score >= 15	&&		score < 18)			return 5;
		else if	(score >= 18	&&		score < 22)			return 6;
		else if	(score >= 22	&&		score < 26)			return 7;
		else if	(score >= 26	&&		score < 30)			return 8;
		else if	(score >= 30	&&		score < 35)			return 9;
		else if	(score >= 35	&&		score < 40)			return 10;
		else if	(score >= 40	&&		score < 45)			return 11;
		else if	(score >= 45	&&		score < 50)			return 12;
		else if	(score >= 50	&&		score < 60)			return 13;
		else if	(score >= 60	&&		score < 80)			return 14;
		else if	(score >= 80)								return 15;

		return 0;
	}

	/**
	 * The title canvas passes a tier from 0 to 15 here, so tiers 14 and 15 both give 8 and tier 0
	 * gives 0.
	 */
	public static final int getGradeFromScore(final int score)
	{
		if		(score >= 1		&&		score < 3)			return 1;
		else if	(score >= 3		&&		score < 5)			return 2;
		else if	(score >= 5		&&		score < 7)			return 3;
		else if	(score >= 7		&&		score < 9)			return 4;
		else if	(score >= 9		&&		score < 10)			return 5;
		else if	(score >= 10	&&		score < 12)			return 6;
		else if	(score >= 12	&&		score < 14)			return 7;
		else if	(score >= 14)								return 8;

		return 0;
	}
}
