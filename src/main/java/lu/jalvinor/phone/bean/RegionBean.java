package lu.jalvinor.phone.bean;

import java.io.Serializable;

/**
 * An id and a name: a region, or a career (coaching direction) in the career lists.
 */
public class RegionBean implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
