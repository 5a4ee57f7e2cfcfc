/*
 * Single-method callback that hands one String result to its implementer.
 */
package com.quanomex.dashboarda;

public interface OnTaskCompleted {
    void onCompleted(String result);
}
