package com.quaretec.lth.models.wellness;

/**
 * One wellness post (Gson). description_short and description are HTML; cover is the full image
 * URL; symtom is the symptom the post is tagged with, "" when it has none.
 */
public class PostDatObj {

    private String id_zblog_post;
    private String name;
    private String description_short;
    private String description;
    private String cover;
    private String date_add;
    private String symtom = "";

    public String getId_zblog_post() {
        return id_zblog_post;
    }

    public String getName() {
        return name;
    }

    public String getDescription_short() {
        return description_short;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    public String getDate_add() {
        return date_add;
    }

    /**
     * The adapters compare this with "", so a post without a symptom gives "" rather than null.
     */
    public String getSymtom() {
        return symtom == null ? "" : symtom;
    }
}
