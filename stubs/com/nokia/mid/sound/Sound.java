/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: one tone of a frequency
 * and a duration, handed to MIDP's Manager.playTone.
 */
package com.nokia.mid.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class Sound {
    private int note;
    private long duration;
    private int gain = 255;

    public Sound(int freq, long duration) {
        init(freq, duration);
    }

    /** Retunes the sound: freq in Hz, duration in milliseconds. */
    public void init(int freq, long duration) {
        // MIDI note 69 is 440 Hz, and each semitone is a factor of 2^(1/12).
        this.note = (int) Math.round(69 + 12 * Math.log(freq / 440.0) / Math.log(2));
        this.duration = duration;
    }

    /** gain runs from 0 to 255. */
    public void setGain(int gain) {
        this.gain = Math.max(0, Math.min(255, gain));
    }

    public void play(int loop) {
        try {
            Manager.playTone(note, (int) duration, gain * 100 / 255);
        } catch (MediaException e) {
            // No tone device: the game goes on silently.
        }
    }
}
