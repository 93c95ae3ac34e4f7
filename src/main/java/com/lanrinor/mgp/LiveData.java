/*
 * Mutable holder for one rider's row of live timing; every value is kept as text and the setters
 * store it unchanged, and LiveAdapter reads every field except lastLapTime.
 */
package com.lanrinor.mgp;

public class LiveData {
    /**
     * Text of the place; "-1" is drawn by LiveAdapter as 0.
     */
    private String position;
    private String number;
    private String riderName;
    private String teamName;
    /**
     * Shown in the adapter's last-lap-time view; lastLapTime itself is not read there.
     */
    private String lapTime;
    /**
     * A value of "0" hides the lap text in the adapter, which otherwise shows lastLap.
     */
    private String numLap;
    private String lastLap;
    private String lastLapTime;
    /**
     * Gaps are blanked by the adapter when empty or containing "0.000", else shown with a plus
     * sign.
     */
    private String gapFirst;
    private String gapPrev;
    /**
     * Any value containing "P" marks the rider as in the pits.
     */
    private String onPit;

    /**
     * Fields start as null; the adapter calls methods on most of them, so each needs a value
     * before its row is drawn.
     */
    public String getOnPit() {
        return onPit;
    }

    public void setOnPit(String onPit) {
        this.onPit = onPit;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRiderName() {
        return riderName;
    }

    public void setRiderName(String riderName) {
        this.riderName = riderName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getLapTime() {
        return lapTime;
    }

    public void setLapTime(String lapTime) {
        this.lapTime = lapTime;
    }

    public String getNumLap() {
        return numLap;
    }

    public void setNumLap(String numLap) {
        this.numLap = numLap;
    }

    public String getLastLap() {
        return lastLap;
    }

    public void setLastLap(String lastLap) {
        this.lastLap = lastLap;
    }

    public String getLastLapTime() {
        return lastLapTime;
    }

    public void setLastLapTime(String lastLapTime) {
        this.lastLapTime = lastLapTime;
    }

    public String getGapFirst() {
        return gapFirst;
    }

    public void setGapFirst(String gapFirst) {
        this.gapFirst = gapFirst;
    }

    public String getGapPrev() {
        return gapPrev;
    }

    public void setGapPrev(String gapPrev) {
        this.gapPrev = gapPrev;
    }
}
