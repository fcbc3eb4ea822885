package com.dk.qingdaobus.bean;

/**
 * A bus's state (Query_BusState/).
 */
public class BusInfo {
}
