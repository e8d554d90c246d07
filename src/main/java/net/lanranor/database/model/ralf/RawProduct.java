/*
 * Holds one product record behind getters only; the ids it links to are plain longs rather than
 * lists, so a product points to at most one of each.
 */
package net.lanranor.database.model.ralf;

/**
 * Product; ongoing, place, company and person are single ids, 0 when unset.
 */
public class RawProduct extends RawEntity {
    private String type;
    private String name;
    private String info;
    private String cod;
    private String brand;
    /**
     * Ordering value read through getSort; like the id fields below, it defaults to 0.
     */
    private long sort;
    private long premium;
    private long ongoing;
    private long place;
    private long company;
    private long person;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getCod() {
        return cod;
    }

    public String getBrand() {
        return brand;
    }

    public long getSort() {
        return sort;
    }

    public long getPremium() {
        return premium;
    }

    public long getOngoing() {
        return ongoing;
    }

    public long getPlace() {
        return place;
    }

    public long getCompany() {
        return company;
    }

    public long getPerson() {
        return person;
    }
}
