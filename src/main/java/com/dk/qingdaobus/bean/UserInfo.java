/*
 * The logged-in user, shared by Gson parsing and xUtils storage: Gson fills the fields by their
 * names, while the @Column names set the table's columns.
 */
package com.dk.qingdaobus.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The logged-in user, as Login/ sends it and as it is stored.
 */
@Table(name = "UserInfo")
public class UserInfo {

    /**
     * The JSON carries no id; autoGen lets the database generate it when the row is saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "UserName")
    private String UserName;
    @Column(name = "Phone")
    private String Phone;
    @Column(name = "NickName")
    private String NickName;
    @Column(name = "Photo")
    private String Photo;

    public String getUserName() {
        return UserName;
    }

    public String getPhone() {
        return Phone;
    }

    public String getNickName() {
        return NickName;
    }

    public String getPhoto() {
        return Photo;
    }
}
