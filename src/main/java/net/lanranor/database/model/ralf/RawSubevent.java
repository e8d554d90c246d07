/*
 * Holds one sub-event record behind getters only, so callers can read but not change it.
 */
package net.lanranor.database.model.ralf;

/**
 * Event inside this event; slug names its own content, times are epoch seconds.
 */
public class RawSubevent extends RawEntity {
    private String type;
    private String name;
    private String info;
    private String slug;
    private String address;
    /**
     * The time zone is kept as text next to the epoch-second times; nothing here applies it to
     * them.
     */
    private String timezone;
    private long start_time;
    private long end_time;
    private long pub_time;
    /**
     * register_enable and restricted are int flags, returned as raw numbers by getRegisterEnabled
     * and getRestricted rather than as booleans.
     */
    private int register_enable;
    private long user_level;
    private int restricted;
    /**
     * Read through getCustomURL, spelled with upper-case URL unlike the other getters.
     */
    private String custom_url;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getSlug() {
        return slug;
    }

    public String getAddress() {
        return address;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getStartTime() {
        return start_time;
    }

    public long getEndTime() {
        return end_time;
    }

    public long getPubTime() {
        return pub_time;
    }

    public int getRegisterEnabled() {
        return register_enable;
    }

    public long getUserLevel() {
        return user_level;
    }

    public int getRestricted() {
        return restricted;
    }

    public String getCustomURL() {
        return custom_url;
    }
}
