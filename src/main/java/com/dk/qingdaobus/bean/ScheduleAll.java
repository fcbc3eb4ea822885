package com.dk.qingdaobus.bean;

/**
 * A route's whole timetable (Query_LinemomentDisplan/).
 */
public class ScheduleAll {
}
