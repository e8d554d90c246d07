/*
 * Plain data holder for a LinkedIn profile that a JSON mapper can fill. Its inner classes model
 * the positions block, which holds a list of values, each with a job title and a company name.
 */
package net.lanranor.contentmanager.callback.get.jsonresponse;

import java.util.List;

public class LinkedInJson {

    public String firstName;
    public String lastName;
    public String headline;
    public String pictureUrl;
    public Position positions;
    public String summary;
    public String emailAddress;
    public String publicProfileUrl;

    public class Position{
        public List<Values> values;
        /**
         * Kept as the server sends it; nothing here checks it against the size of values.
         */
        public int _total;
    }

    public class Values{
        public Company company;
        public String title;
    }

    public class Company{
        public String name;
    }
}
