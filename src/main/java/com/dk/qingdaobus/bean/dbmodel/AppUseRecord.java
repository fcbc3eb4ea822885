package com.dk.qingdaobus.bean.dbmodel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A version of the app that was used (and whose terms were agreed to), and when.
 */
@Table(name = "AppUseRecord")
public class AppUseRecord {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "UseDateTime")
    private String UseDateTime;
    @Column(name = "VersionNumber")
    private String VersionNumber;

    public void setUseDateTime(String useDateTime) {
        UseDateTime = useDateTime;
    }

    public void setVersionNumber(String versionNumber) {
        VersionNumber = versionNumber;
    }
}
