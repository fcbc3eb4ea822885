/*
 * Stand-in for the Umeng share SDK's ShareBoardConfig (the SDK can't be had here):
 * the look of the share board; a circular shape draws each platform on a round button.
 */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int BG_SHAPE_CIRCULAR = 1;

    private int menuItemBackgroundShape;

    public void setMenuItemBackgroundShape(int shape) {
        menuItemBackgroundShape = shape;
    }

    public int getMenuItemBackgroundShape() {
        return menuItemBackgroundShape;
    }
}
