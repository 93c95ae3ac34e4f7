/*
 * Holds one rider's standings line as three strings, read by RiderStandingAdapter; each stays null
 * until its setter runs.
 */
package com.lanrinor.mgp;

/**
 * One rider's standings row; every field is the server's text.
 */
public class RiderStandingData {
    private String position;
    private String name;
    private String points;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
