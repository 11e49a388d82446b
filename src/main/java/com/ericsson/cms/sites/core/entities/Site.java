/*
 * Id, name and type of one site row, fixed at construction; DistributionSite adds the export data.
 */
package com.ericsson.cms.sites.core.entities;

public class Site {

    private int id;
    private String name;
    private SiteType type;

    public Site(int id, String name, SiteType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SiteType getType() {
        return type;
    }
}
