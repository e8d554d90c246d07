/*
 * Holds one person record; most fields are read-only, while type, email, team and apid also have
 * setters so a caller can change them in place.
 */
package net.lanranor.database.model.ralf;

/**
 * Person (speaker, participant, ...); times are epoch seconds and is_available_for_meeting is
 * 1 or 0.
 */
public class RawPerson extends RawEntity {
    private String type;
    private String name;
    private String info;
    /**
     * A long, as in products and questions; the class puts no limit on its values.
     */
    private long premium;
    /**
     * A single id here, not a list as in notes and places.
     */
    private long company;
    private String email;
    private String phone;
    private String job_title;
    private String city;
    private String state;
    private String country;
    private long attending_start_time;
    private long attending_end_time;
    /**
     * An int flag, not a boolean, so isAvailableForMeeting returns the raw number and callers must
     * compare it with 1 themselves.
     */
    private int is_available_for_meeting;
    /**
     * A numeric id, 0 by default, that can be reassigned through setTeam.
     */
    private long team;
    private String credential_id;
    private String apid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public long getPremium() {
        return premium;
    }

    public long getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getJobTitle() {
        return job_title;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public long getAttendingStartTime() {
        return attending_start_time;
    }

    public long getAttendingEndTime() {
        return attending_end_time;
    }

    public int isAvailableForMeeting() {
        return is_available_for_meeting;
    }

    public long getTeam() {
        return team;
    }

    public void setTeam(long team) {
        this.team = team;
    }

    public String getCredentialId() {
        return credential_id;
    }

    public String getApid() {
        return apid;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }
}
