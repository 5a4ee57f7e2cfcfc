package com.quanomex.dashboarda.model;

/**
 * One community feed post (a user or an admin post) with the paging values of the page it came
 * from. is_site stays null for user posts; an admin post carries its site.
 */
public class MyKomunitiFeed {

    /**
     * The ids are long and have only setters; they are read through the public fields.
     */
    public long id = 0;
    public long user_id = 0;
    public long site_id = 0;
    /**
     * Null, not "", marks a user post, so test is_site for null; getIs_site returns it unchanged.
     */
    public String is_site = null;
    public String title = "";
    public String content = "";
    public String excerpt = "";
    public String approval = "";
    public String created_at = "";
    public String updated_at = "";
    public String email = "";
    public String full_name = "";
    /**
     * These are the paging values of the response page, repeated on each post from that page.
     */
    public int total = 0, per_page = 0, current_page = 0, last_page = 0, from = 0, to = 0;

    public String getIs_site() { return is_site; }
    public String getContent() { return content; }
    public String getExcerpt() { return excerpt; }
    public String getTitle() { return title; }
    public String getFull_name() { return full_name; }
    public String getCreated_at() { return created_at; }

    public void setId(long id) { this.id = id; }
    public void setUser_id(long user_id) { this.user_id = user_id; }
    public void setSite_id(long site_id) { this.site_id = site_id; }
    public void setTitle(String title) { this.title = title; }
    public void setFull_name(String full_name) { this.full_name = full_name; }
    public void setContent(String content) { this.content = content; }
    public void setExcerpt(String excerpt) { this.excerpt = excerpt; }
    public void setApproval(String approval) { this.approval = approval; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }
    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }
}
