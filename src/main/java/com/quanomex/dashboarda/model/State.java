package com.quanomex.dashboarda.model;

/**
 * A state (negeri) as the MyPlace and MyShop state lists give it.
 */
public class State {

    /**
     * Defaults to 0 and "", so a partly filled entry never has a null name.
     */
    public long id = 0;

    public String name = "";
}
