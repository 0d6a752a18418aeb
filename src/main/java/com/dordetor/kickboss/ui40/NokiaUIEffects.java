/*
 * Plays sounds through the Nokia UI Sound class. On first use it reads each resource fully into
 * bytes, then caches the Sound by file name so later calls only replay it.
 */
package com.dordetor.kickboss.ui40;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class NokiaUIEffects {

	public Hashtable sounds = new Hashtable();

	public final void playSound(String file, int times) {
		try {
			Sound s = (Sound) sounds.get(file);
			if (s == null) {

				byte[] bArray = null;
				byte[] buf = new byte[64];
				int siz;

				ByteArrayOutputStream fout = new ByteArrayOutputStream();
				InputStream in = getClass().getResourceAsStream(file);
				while ((siz = in.read(buf)) != -1) {
					fout.write(buf, 0, siz);
				}
				bArray = fout.toByteArray();
				in.close();
				fout.close();

				s = new Sound(bArray, 1);
				sounds.put(file, s);
			}
			// Any failure, such as a missing resource, is swallowed and no sound plays.
			s.play(times);
		} catch (Exception ex) {
		}
	}
}
