/*
 * Holds one note record behind getters only; getCompany returns the list field itself, which
 * defaults to null.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * User's note; company holds the ids of linked companies.
 */
public class RawNote extends RawEntity {
    private String name;
    private String info;
    private long pub_date;
    private List<Long> company;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public long getPubDate() {
        return pub_date;
    }

    public List<Long> getCompany() {
        return company;
    }
}
