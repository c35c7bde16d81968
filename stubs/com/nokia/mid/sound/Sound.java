package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia sound API, which no registry serves. It plays nothing aloud: a
 * played clip is in state 0 (playing) until stop() or until the time its length gives has passed,
 * then in state 1 (stopped).
 */
public class Sound {
    /** Time each byte of tone data is taken to play. */
    private static final long MILLIS_PER_BYTE = 10L;

    private final byte[] data;
    private int gain = 255;
    private long endTime;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        // Loop 0 stops at once here, where Nokia plays it endlessly.
        endTime = System.currentTimeMillis() + data.length * MILLIS_PER_BYTE * loop;
    }

    public void stop() {
        endTime = 0L;
    }

    public int getState() {
        return System.currentTimeMillis() < endTime ? 0 : 1;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getGain() {
        return gain;
    }
}
