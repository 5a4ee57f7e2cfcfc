package com.quanomex.dashboarda.model;

/**
 * One notice sent to the user. id is the receiver row's id (used to mark it read); isRead is 1
 * once read. A "Module" notice names its module, a "Site" notice its site.
 */
public class Notification {

    /**
     * All default to 0, so a notice that has not been filled reads as unread (isRead 0).
     */
    private int id = 0, isRead = 0, notiableId = 0;
    private String title = "", body = "", notiableType = "", createAt = "", updateAt = "";
    /**
     * These default to "" rather than null, so a notice of the other type leaves them empty and
     * safe to show.
     */
    private String moduleName = "", siteCode = "", siteAddress = "", siteState = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getIsRead() { return isRead; }
    public void setIsRead(int isRead) { this.isRead = isRead; }
    public void setNotiableId(int notiableId) { this.notiableId = notiableId; }
    public void setTitle(String title) { this.title = title; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    /**
     * Per the class comment, "Module" or "Site". It decides whether moduleName or the site fields
     * apply.
     */
    public String getNotiableType() { return notiableType; }
    public void setNotiableType(String notiableType) { this.notiableType = notiableType; }
    public String getCreateAt() { return createAt; }
    public void setCreateAt(String createAt) { this.createAt = createAt; }
    public void setUpdateAt(String updateAt) { this.updateAt = updateAt; }
    public String getModuleName() { return moduleName; }
    public void setModuleName(String moduleName) { this.moduleName = moduleName; }
    public void setSiteCode(String siteCode) { this.siteCode = siteCode; }
    public void setSiteAddress(String siteAddress) { this.siteAddress = siteAddress; }
    public void setSiteState(String siteState) { this.siteState = siteState; }
}
