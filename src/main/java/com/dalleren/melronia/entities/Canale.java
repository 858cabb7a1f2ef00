/*
 * Channel record filled from one JSON object by fromJson and then only read. Missing numbers
 * become 0 through optInt, and missing or null texts become "" through ProgrammaTV.str, so a
 * channel from fromJson never returns a null string.
 */
package com.dalleren.melronia.entities;

import org.json.JSONObject;

/**
 * A TV channel as sent by the guide server.
 */
public class Canale {

    private int id;
    private String name;
    private int lcn;
    /**
     * ProgrammeLoader.withoutHidden compares this value with the hidden group names; "" matches
     * none of them.
     */
    private String group;
    private String logo;
    private String directUrl;
    /**
     * 0 when the JSON lacks the field.
     */
    private int replacesLcn;

    public static Canale fromJson(JSONObject o) {
        Canale c = new Canale();
        c.id = o.optInt("id");
        c.name = ProgrammaTV.str(o, "name");
        c.lcn = o.optInt("lcn");
        c.group = ProgrammaTV.str(o, "group");
        c.logo = ProgrammaTV.str(o, "logo");
        c.directUrl = ProgrammaTV.str(o, "directUrl");
        c.replacesLcn = o.optInt("replacesLcn");
        return c;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLcn() {
        return lcn;
    }

    public String getGroup() {
        return group;
    }

    public String getLogo() {
        return logo;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public int getReplacesLcn() {
        return replacesLcn;
    }
}
