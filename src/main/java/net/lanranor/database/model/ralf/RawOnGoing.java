/*
 * Holds one ongoing item from the server as plain fields behind getters and setters, on top of
 * RawEntity. Several accessors use names that differ from the fields they touch: getTitle and
 * setTitle work on name, getStartDate and getEndDate on start_time and end_time, and
 * getDescription on info.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

public class RawOnGoing extends RawEntity {
    private String type, name, info;
    /**
     * Times and the company and place ids are primitive longs, so a value that was never set reads
     * as 0, not null.
     */
    private long start_time, end_time, company, place;
    private List<Long> person;

    /**
     * Key strings for meta entries; this class itself never reads them.
     */
    public static final String META_PLACE_NAME = "place_name";
    public static final String META_QUESTION_ENABLE = "question_enable";
    public static final String META_RSVP_ENABLE = "rsvp_enable";
    public static final String META_SLIDO = "slido";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public long getStartDate() {
        return start_time;
    }

    public void setStartDate(long startDate) {
        this.start_time = startDate;
    }

    public long getEndDate() {
        return end_time;
    }

    public void setEndDate(long endDate) {
        this.end_time = endDate;
    }

    public String getDescription() {
        return info;
    }

    public void setDescription(String description) {
        this.info = description;
    }

    public List<Long> getPerson() {
        // Returns the same list object that was set, so changes made through it show in this
        // entity.
        return person;
    }

    public void setPerson(List<Long> person) {
        this.person = person;
    }

    public long getCompany() {
        return company;
    }

    public void setCompany(long company) {
        this.company = company;
    }

    public long getPlace() {
        return place;
    }

    public void setPlace(long place) {
        this.place = place;
    }
}
