package com.dk.qingdaobus.bean;

/**
 * An entry of the home menu: icon, title and action.
 */
public class MenuInfo {

    private int Img;
    private String Title;
    private String Action;

    public MenuInfo(int img, String title, String action) {
        Img = img;
        Title = title;
        Action = action;
    }

    public int getImg() {
        return Img;
    }

    public String getTitle() {
        return Title;
    }

    public String getAction() {
        return Action;
    }
}
