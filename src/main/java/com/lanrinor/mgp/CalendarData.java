/*
 * Holds one calendar entry: an id, title, place and country, circuit facts, an image name, and the
 * start time of each session for three classes stored as strings. Each field has a plain getter
 * and setter. Because the class is Serializable, a whole entry can be put into an Intent or
 * Bundle. CalendarAdapter reads the id, title, country, image, MotoGP FP1 and race values to build
 * one list row.
 */
package com.lanrinor.mgp;

import java.io.Serializable;

public class CalendarData implements Serializable {
    /**
     * Fields start as null or 0, and no setter validates or converts its input, so any format rule
     * comes only from the code that reads these values.
     */
    private int id; private String title; private String location; private String country; private String circuitConstructed;
    /**
     * Circuit length and width are kept as free text; the two curve counts are ints and read 0
     * until set.
     */
    private String circuitLength; private String circuitWidth; private int circuitRightCurves; private int circuitLeftCurves;
    private String moto3FP1; private String moto2FP1; private String motoGPFP1; private String moto3FP2;
    private String moto2FP2; private String motoGPFP2; private String moto3FP3; private String moto2FP3; private String motoGPFP3;
    private String moto3QP; private String moto2QP; private String motoGPFP4; private String motoGPQ1; private String motoGPQ2;
    private String moto3WUP; private String moto2WUP; private String motoGPWUP;
    private String moto3Race; private String moto2Race; private String motoGPRace;
    private String image;

    /**
     * CalendarAdapter shows a positive id as a number and labels an id of zero or below as TEST,
     * so an entry whose id was never set counts as a test.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * CalendarAdapter puts the country, not the location, into the row's location text view.
     */
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCircuitConstructed() {
        return circuitConstructed;
    }

    public void setCircuitConstructed(String circuitConstructed) {
        this.circuitConstructed = circuitConstructed;
    }

    public String getCircuitLength() {
        return circuitLength;
    }

    public void setCircuitLength(String circuitLength) {
        this.circuitLength = circuitLength;
    }

    public String getCircuitWidth() {
        return circuitWidth;
    }

    public void setCircuitWidth(String circuitWidth) {
        this.circuitWidth = circuitWidth;
    }

    public int getCircuitRightCurves() {
        return circuitRightCurves;
    }

    public void setCircuitRightCurves(int circuitRightCurves) {
        this.circuitRightCurves = circuitRightCurves;
    }

    public int getCircuitLeftCurves() {
        return circuitLeftCurves;
    }

    public void setCircuitLeftCurves(int circuitLeftCurves) {
        this.circuitLeftCurves = circuitLeftCurves;
    }

    public String getMoto3FP1() {
        return moto3FP1;
    }

    public void setMoto3FP1(String moto3FP1) {
        this.moto3FP1 = moto3FP1;
    }

    public String getMoto2FP1() {
        return moto2FP1;
    }

    public void setMoto2FP1(String moto2FP1) {
        this.moto2FP1 = moto2FP1;
    }

    /**
     * CalendarAdapter cuts the first two characters of this value and drops its last five, so it
     * must be non-null and at least five characters long. When no race time is set, the adapter
     * also parses it with CalendarDetailActivity.DATE_FORMAT.
     */
    public String getMotoGPFP1() {
        return motoGPFP1;
    }

    public void setMotoGPFP1(String motoGPFP1) {
        this.motoGPFP1 = motoGPFP1;
    }

    public String getMoto3FP2() {
        return moto3FP2;
    }

    public void setMoto3FP2(String moto3FP2) {
        this.moto3FP2 = moto3FP2;
    }

    public String getMoto2FP2() {
        return moto2FP2;
    }

    public void setMoto2FP2(String moto2FP2) {
        this.moto2FP2 = moto2FP2;
    }

    public String getMotoGPFP2() {
        return motoGPFP2;
    }

    public void setMotoGPFP2(String motoGPFP2) {
        this.motoGPFP2 = motoGPFP2;
    }

    public String getMoto3FP3() {
        return moto3FP3;
    }

    public void setMoto3FP3(String moto3FP3) {
        this.moto3FP3 = moto3FP3;
    }

    public String getMoto2FP3() {
        return moto2FP3;
    }

    public void setMoto2FP3(String moto2FP3) {
        this.moto2FP3 = moto2FP3;
    }

    public String getMotoGPFP3() {
        return motoGPFP3;
    }

    public void setMotoGPFP3(String motoGPFP3) {
        this.motoGPFP3 = motoGPFP3;
    }

    public String getMoto3QP() {
        return moto3QP;
    }

    public void setMoto3QP(String moto3QP) {
        this.moto3QP = moto3QP;
    }

    public String getMoto2QP() {
        return moto2QP;
    }

    public void setMoto2QP(String moto2QP) {
        this.moto2QP = moto2QP;
    }

    public String getMotoGPFP4() {
        return motoGPFP4;
    }

    public void setMotoGPFP4(String motoGPFP4) {
        this.motoGPFP4 = motoGPFP4;
    }

    public String getMotoGPQ1() {
        return motoGPQ1;
    }

    public void setMotoGPQ1(String motoGPQ1) {
        this.motoGPQ1 = motoGPQ1;
    }

    public String getMotoGPQ2() {
        return motoGPQ2;
    }

    public void setMotoGPQ2(String motoGPQ2) {
        this.motoGPQ2 = motoGPQ2;
    }

    public String getMoto3WUP() {
        return moto3WUP;
    }

    public void setMoto3WUP(String moto3WUP) {
        this.moto3WUP = moto3WUP;
    }

    public String getMoto2WUP() {
        return moto2WUP;
    }

    public void setMoto2WUP(String moto2WUP) {
        this.moto2WUP = moto2WUP;
    }

    public String getMotoGPWUP() {
        return motoGPWUP;
    }

    public void setMotoGPWUP(String motoGPWUP) {
        this.motoGPWUP = motoGPWUP;
    }

    public String getMoto3Race() {
        return moto3Race;
    }

    public void setMoto3Race(String moto3Race) {
        this.moto3Race = moto3Race;
    }

    public String getMoto2Race() {
        return moto2Race;
    }

    public void setMoto2Race(String moto2Race) {
        this.moto2Race = moto2Race;
    }

    /**
     * If this is null or empty, CalendarAdapter falls back to FP1 as the entry's date. If it is
     * null, the adapter also picks the test icon and a date text built from FP1 alone.
     */
    public String getMotoGPRace() {
        return motoGPRace;
    }

    public void setMotoGPRace(String motoGPRace) {
        this.motoGPRace = motoGPRace;
    }

    /**
     * Used as a suffix: the row drawable is looked up by the name "c_" followed by this value.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
