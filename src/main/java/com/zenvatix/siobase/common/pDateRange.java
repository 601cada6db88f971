package com.zenvatix.siobase.common;

import java.util.Date;

/**
 * A range of dates as chosen in a gsEditDateRange: from and to (both inclusive), or every date
 * when AllDates is set (then the two dates are not to be used as a filter).
 */
public class pDateRange {
    public Date FromDate;
    public Date ToDate;
    public boolean AllDates = false;
}
