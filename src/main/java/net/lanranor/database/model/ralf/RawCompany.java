package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * Company; premium is sent as a string and only the number of product ids is stored.
 */
public class RawCompany extends RawEntity {
    private String type;
    private String name;
    private String info;
    private String address;
    private String phone;
    private String email;
    private String site;
    private String premium;
    private List<Long> product;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSite() {
        return site;
    }

    public String getPremium() {
        return premium;
    }

    public List<Long> getProduct() {
        return product;
    }
}
