package com.renvirel.provider.utils;

import com.renvirel.provider.models.datamodels.WeekData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Weeks for the earnings week picker. A week starts on the locale's first day of the week; its
 * dates are [0] the start day and [1] the end day, six days later.
 */
public class CalendarHelper {

    /** The weeks starting in the given year, up to the current week. */
    public List<WeekData> getWeeksOfYear(int year) {
        List<WeekData> weeks = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(Calendar.YEAR, year);
        start.set(Calendar.DAY_OF_YEAR, 1);
        while (start.get(Calendar.DAY_OF_WEEK) != start.getFirstDayOfWeek()) {
            start.add(Calendar.DATE, 1);
        }
        Date now = new Date();
        while (start.get(Calendar.YEAR) == year && !start.getTime().after(now)) {
            weeks.add(createWeek(start));
            start.add(Calendar.DATE, 7);
        }
        return weeks;
    }

    /** The start and end of the week holding today. */
    public ArrayList<Date> getCurrentWeekRange() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        while (start.get(Calendar.DAY_OF_WEEK) != start.getFirstDayOfWeek()) {
            start.add(Calendar.DATE, -1);
        }
        return createWeek(start).getWeekRange();
    }

    private WeekData createWeek(Calendar start) {
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 6);
        ArrayList<Date> dates = new ArrayList<>();
        dates.add(start.getTime());
        dates.add(end.getTime());
        WeekData week = new WeekData();
        week.setWeekRange(dates);
        return week;
    }
}
