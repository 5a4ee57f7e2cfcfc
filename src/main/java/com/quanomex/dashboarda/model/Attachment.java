/*
 * Serializable id, caption and image triple with zero and empty defaults.
 */
package com.quanomex.dashboarda.model;

import java.io.Serializable;

public class Attachment implements Serializable {

    public int id = 0;

    public String caption = "";

    public String image = "";
}
