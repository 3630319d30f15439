/*
 * Stand-in for the page indicator library's com.rd.draw.controller.DrawController: not the real
 * library (that package is not served). Only the click callback our code implements is here.
 */
package com.rd.draw.controller;

public class DrawController {

    /**
     * Called by the stand-in PageIndicatorView with the position of the dot that was tapped.
     */
    public interface ClickListener {
        void onIndicatorClicked(int position);
    }
}
