/*
 * Holds one message, meeting or appointment record; unlike most records here it has a setter for
 * nearly every field, so a caller can fill in or change one in place.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Message, meeting or appointment; person holds the ids of the people involved and all times
 * are epoch seconds.
 */
public class RawMail extends RawEntity {
    private String type;
    private String name;
    private String info;
    private String local;
    /**
     * Read and written through getFrom and setFrom, not getFromPerson as in the other records.
     */
    private long from_person;
    private long create_time;
    private long updated_time;
    /**
     * Start and end have independent setters; nothing in this class checks that end_time is not
     * before start_time.
     */
    private long start_time;
    private long end_time;
    private int status;
    private long parent;
    /**
     * The only field without a setter, so it can be read but not changed through this class.
     */
    private int mandatory;
    /**
     * Kept by reference: setPerson stores the list it is given and getPerson returns that same
     * list, so changes made by either side are seen by the other; the field defaults to null.
     */
    private List<Long> person;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public long getFrom() {
        return from_person;
    }

    public void setFrom(long from) {
        this.from_person = from;
    }

    public long getCreateTime() {
        return create_time;
    }

    public void setCreateTime(long createTime) {
        this.create_time = createTime;
    }

    public long getUpdatedTime() {
        return updated_time;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updated_time = updatedTime;
    }

    public long getStartTime() {
        return start_time;
    }

    public void setStartTime(long startTime) {
        this.start_time = startTime;
    }

    public long getEndTime() {
        return end_time;
    }

    public void setEndTime(long endTime) {
        this.end_time = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public int getMandatory() {
        return mandatory;
    }

    public List<Long> getPerson() {
        return person;
    }

    public void setPerson(List<Long> person) {
        this.person = person;
    }
}
