/*
 * A sub-route choice built by hand through its setters, with Checked marking a selected one;
 * nothing here limits how many entries are checked at once.
 */
package com.dk.qingdaobus.bean;

/**
 * A sub-route offered in the route page's title.
 */
public class SubRouteTitle {

    private boolean Checked;
    private String RouteID;
    private String RouteName;

    public boolean isChecked() {
        return Checked;
    }

    public void setChecked(boolean checked) {
        Checked = checked;
    }

    public String getRouteID() {
        return RouteID;
    }

    public void setRouteID(String routeID) {
        RouteID = routeID;
    }

    public String getRouteName() {
        return RouteName;
    }

    public void setRouteName(String routeName) {
        RouteName = routeName;
    }
}
