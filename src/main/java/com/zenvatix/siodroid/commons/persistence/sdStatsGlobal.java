package com.zenvatix.siodroid.commons.persistence;

/**
 * Sales figures of the current month, as returned by the stats service.
 */
public class sdStatsGlobal {

    public int NumberTicketsToday;
    public float TotalTicketsToday;
}
