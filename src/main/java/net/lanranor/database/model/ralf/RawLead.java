/*
 * Holds one lead record as plain fields and exposes each through a getter; nothing in the class
 * sets a field, so callers can only read it.
 */
package net.lanranor.database.model.ralf;

/**
 * Lead captured by a team member; times are epoch seconds.
 */
public class RawLead extends RawEntity {
    private String type;
    private String name;
    private String info;
    /**
     * Snake_case field names are kept as they are, and each getter gives the camelCase form, e.g.
     * credential_id is read through getCredentialId.
     */
    private String credential_id;
    private String scanned_info;
    private String job_title;
    private String company_name;
    private String phone;
    private String email;
    private String city;
    private String state;
    private String country;
    /**
     * Ids are primitive longs, so an absent value reads as 0 rather than null, unlike the String
     * fields above.
     */
    private long person_id;
    private long from_person;
    private long team;
    private long pub_date;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getCredentialId() {
        return credential_id;
    }

    public String getScannedInfo() {
        return scanned_info;
    }

    public String getJobTitle() {
        return job_title;
    }

    public String getCompanyName() {
        return company_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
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

    public long getPersonId() {
        return person_id;
    }

    public long getFromPerson() {
        return from_person;
    }

    public long getTeam() {
        return team;
    }

    public long getPubDate() {
        return pub_date;
    }
}
