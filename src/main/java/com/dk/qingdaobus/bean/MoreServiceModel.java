package com.dk.qingdaobus.bean;

/**
 * An entry of the more-services list: icon, name and the screen it opens.
 */
public class MoreServiceModel {

    private int Img;
    private String Name;
    private Class<?> ClsName;

    public MoreServiceModel(int img, String name, Class<?> clsName) {
        Img = img;
        Name = name;
        ClsName = clsName;
    }

    public int getImg() {
        return Img;
    }

    public String getName() {
        return Name;
    }

    public Class<?> getClsName() {
        return ClsName;
    }
}
