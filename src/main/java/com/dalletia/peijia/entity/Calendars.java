/*
 * Holds one calendar cell: a date split into year, month and day, a numbered time slot, an int
 * type and a record flag. All values are fixed through the constructor or setters, and the display
 * label for the slot is worked out from the slot number each time it is read.
 */
package com.dalletia.peijia.entity;

public class Calendars {

    private int year;
    private int month;
    private int day;
    private String timePeriodStr;
    private int timePeriod;//时间段：1清晨、2上午、3下午、4晚、5夜班
    private int type;
    /**
     * Boxed Boolean, so it can be null if the constructor or setter is given null; callers
     * unboxing it must allow for that.
     */
    private Boolean isHasRecord;//有无记录

    /**
     * Takes no label text; the label always comes from timePeriod through getTimePeriodStr.
     */
    public Calendars(int year, int month, int day, int timePeriod,int type, Boolean isHasRecord) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.timePeriod = timePeriod;
        this.type = type;
        this.isHasRecord = isHasRecord;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(int timePeriod) {
        this.timePeriod = timePeriod;
    }

    public Boolean getIsHasRecord() {
        return isHasRecord;
    }

    public void setIsHasRecord(Boolean isHasRecord) {
        this.isHasRecord = isHasRecord;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Builds the label fresh from timePeriod on each call through a switch over the five slot
     * numbers, for example 3 gives the afternoon label. Any other value, such as 0 or 6, falls
     * through every case and returns an empty string, never null. The local variable hides the
     * timePeriodStr field, which is not read here.
     */
    public String getTimePeriodStr() {
        String timePeriodStr="";
        switch (timePeriod){
            case 1:timePeriodStr="清晨";break;
            case 2:timePeriodStr="上午";break;
            case 3:timePeriodStr="下午";break;
            case 4:timePeriodStr="晚";break;
            case 5:timePeriodStr="夜班";break;
        }
        return timePeriodStr;
    }
}
