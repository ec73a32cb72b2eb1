package com.pridevio.velocity.MobileLogin;

/**
 * Told by ChildListAdapter whenever the set of chosen children changes.
 */
public interface ChildSelectListener {

    /**
     * @param studentselected the chosen student ids as a list string, e.g. "[12, 15]", or "[]"
     *                        when none is chosen
     */
    void showLoginButton(String studentselected);
}
