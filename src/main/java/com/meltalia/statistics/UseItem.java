/*
 * Per-box tally of load and use counts, keyed by boxID.
 */
package com.meltalia.statistics;

public class UseItem{
    public int boxID;
    public int loadTimes;
    public int useTimes;
}
