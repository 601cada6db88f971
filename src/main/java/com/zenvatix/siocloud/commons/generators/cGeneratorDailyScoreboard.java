/*
 * Builds a daily sales scoreboard with its default constructor and returns it unchanged.
 */
package com.zenvatix.siocloud.commons.generators;

import com.zenvatix.siocloud.commons.structs.cSalesDailyScoreboard;

public class cGeneratorDailyScoreboard {

    public static cSalesDailyScoreboard Generate()
    {
        cSalesDailyScoreboard out = new cSalesDailyScoreboard();

        return out;
    }
}
