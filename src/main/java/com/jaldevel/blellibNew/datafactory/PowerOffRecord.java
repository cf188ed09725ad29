package com.jaldevel.blellibNew.datafactory;

/**
 * One record of the lock's log: its time and its type as two hex digits.
 */
public class PowerOffRecord {

    private int time;
    private String type;

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
