/*
 * Value event giving the current position and the total count of a running operation, both printed
 * by toString. The constructor takes the position first and the count second.
 */
package com.welveza.medchart.index.events;

public class ProgressUpdate {

    private int count;
    private int currentPosition;

    public ProgressUpdate(int currentPosition, int count) {
        this.count = count;
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getCount() {
        return count;
    }

    @Override public String toString() {
        return "ProgressUpdate{" + "count=" + count + ", currentPosition=" + currentPosition + '}';
    }
}
