/*
 * Report payload that tags itself with class name "zreport" and version "1" and holds an empty
 * content object plus a date string.
 */
package com.zenvatix.siocloud.commons.structs;

public class cZReport extends cJsonGenericClass
{
    cZReportContent content;
    public String  date;

    public cZReport()
    {
        classname="zreport";
        version = "1";
        content = new cZReportContent();
    }

    public  class cZReportContent
    {

    }

}
