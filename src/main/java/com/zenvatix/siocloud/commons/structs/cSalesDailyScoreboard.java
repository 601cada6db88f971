package com.zenvatix.siocloud.commons.structs;

/**
 * JSON structure of the daily sales scoreboard sent to the cloud.
 */
public class cSalesDailyScoreboard extends cJsonGenericClass
{
    public cSalesDailyScoreboard()
    {
        classname = "salesdailyscoreboard";
        version = "1";
    }
}
