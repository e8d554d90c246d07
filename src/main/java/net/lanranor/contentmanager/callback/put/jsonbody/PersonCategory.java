package net.lanranor.contentmanager.callback.put.jsonbody;

import java.util.List;

/**
 * Person body that also carries the ids of the categories the user picked.
 */
public class PersonCategory extends PersonBody {

    private List<Long> category;

    public List<Long> getCategory() {
        return category;
    }

    public void setCategory(List<Long> category) {
        this.category = category;
    }
}
