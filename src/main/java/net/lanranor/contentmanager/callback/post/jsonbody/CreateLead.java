/*
 * Request body for a lead, filled field by field from a Lead through set().
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

import android.text.TextUtils;

import java.util.HashMap;

import net.lanranor.model.Lead;

public class CreateLead {
    public long id;
    public String type;
    public String name;
    public String info;
    public String credential_id;
    public String scanned_info;
    public String job_title;
    public String company_name;
    public String phone;
    public String email;
    public String city;
    public String state;
    public String country;
    public long person_id;
    public long from_person;
    public long team;
    public long pub_date;

    public HashMap<String, String> meta;

    public CreateLead() {
    }

    /**
     * Copies every scalar field from the lead, taking id from getRalfId. The meta map is replaced
     * only when the lead has a non-empty credential type. Otherwise meta keeps its previous value:
     * null on a fresh object, or the old map when set is called again on a reused one.
     */
    public void set(Lead lead) {
        this.id = lead.getRalfId();
        this.type = lead.getType();
        this.name = lead.getName();
        this.info = lead.getInfo();
        this.credential_id = lead.getCredentialId();
        this.scanned_info = lead.getScannedInfo();
        this.job_title = lead.getJobTitle();
        this.company_name = lead.getCompanyName();
        this.phone = lead.getPhone();
        this.email = lead.getEmail();
        this.city = lead.getCity();
        this.state = lead.getState();
        this.country = lead.getCountry();
        this.person_id = lead.getPersonId();
        this.from_person = lead.getFromPerson();
        this.team = lead.getTeam();
        this.pub_date = lead.getPubDate();

        // Example: a credential type of "badge" makes meta {"credential_type": "badge"}, while a
        // null or empty type leaves meta unchanged.
        if (!TextUtils.isEmpty(lead.getCredentialType())) {
            HashMap<String, String> credentialType = new HashMap<>();
            credentialType.put("credential_type", lead.getCredentialType());
            this.meta = credentialType;
        }
    }
}
