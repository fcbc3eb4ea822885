package com.dk.qingdaobus.bean.dbmodel;

import com.dk.qingdaobus.bean.BusCompInfoSummary;

import org.xutils.db.annotation.Table;

/**
 * The stored news summaries, the same table as BusCompInfoSummary.
 */
@Table(name = "BusCompInfoSummary")
public class BusCompInfoSummaryDB extends BusCompInfoSummary {
}
