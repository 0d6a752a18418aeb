// Stand-in for Nokia's sound API (com.nokia.mid.sound.Sound), which no registry serves:
// it stands for the phone's speaker and says on standard output what it played.
package com.nokia.mid.sound;

public class Sound {

	private final byte[] data;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public void play(int times) {
		System.out.println("Sound: played " + data.length + " bytes, " + times + " time(s)");
	}
}
