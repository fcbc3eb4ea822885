/*
 * Nests segments, each with its end stations and departure moments; Gson fills every level by
 * exact key names.
 */
package com.dk.qingdaobus.bean;

import java.util.List;

/**
 * A route's whole timetable (Query_LinemomentDisplan/): the day's departures of each segment.
 */
public class ScheduleAll {

    private List<SegmentSchedule> Segments;

    public List<SegmentSchedule> getSegments() {
        return Segments;
    }

    /**
     * Static, so Gson can build it without an outer ScheduleAll instance.
     */
    public static class SegmentSchedule {

        private String StartStation;
        private String EndStation;
        /**
         * Null when the key is absent.
         */
        private List<Segmoment> Moments;

        public String getStartStation() {
            return StartStation;
        }

        public String getEndStation() {
            return EndStation;
        }

        public List<Segmoment> getMoments() {
            return Moments;
        }
    }
}
