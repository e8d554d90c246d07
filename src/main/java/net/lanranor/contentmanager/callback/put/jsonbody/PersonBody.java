package net.lanranor.contentmanager.callback.put.jsonbody;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON body of the user's own person, sent at registration and on profile edits; field names
 * match the wire keys. Meta and the hyperlink list start non-null, since callers fill them in
 * place.
 */
public class PersonBody {

    private long id;
    private String type;
    private String name;
    private String email;
    private String phone;
    private String info;
    private String job_title;
    private int is_available_for_meeting;
    private Meta meta = new Meta();
    private List<Hyperlink> hyperlink = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getJobTitle() {
        return job_title;
    }

    public void setJobTitle(String jobTitle) {
        this.job_title = jobTitle;
    }

    public int isAvailableForMeeting() {
        return is_available_for_meeting;
    }

    public void setIsAvailableForMeeting(int isAvailableForMeeting) {
        this.is_available_for_meeting = isAvailableForMeeting;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public List<Hyperlink> getHyperlink() {
        return hyperlink;
    }

    /**
     * The new link is not added to the list; callers add it themselves.
     */
    public Hyperlink createHyperlink() {
        return new Hyperlink();
    }

    public static class Meta {
        private String company_name;

        public String getCompanyName() {
            return company_name;
        }

        public void setCompanyName(String companyName) {
            this.company_name = companyName;
        }
    }

    public static class Hyperlink {
        private String name;
        private String icon;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
