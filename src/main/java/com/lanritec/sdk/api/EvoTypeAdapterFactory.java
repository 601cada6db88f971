/*
 * Teaches Gson to read and write java.util.Date in the API's text form. The factory hands out a
 * DateTypeAdapter only for Date itself. read strips a trailing offset, pads the fraction to three
 * digits, parses the rest as UTC and then shifts by the offset, while write always emits UTC with
 * a literal +00:00 suffix. Both shared formats are guarded by synchronized blocks.
 */
package com.lanritec.sdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * {@link TypeAdapterFactory} which deals with some custom serialization rules that LanriTec uses such
 * as Dates.
 */
public class EvoTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson pGson, TypeToken<T> pTypeToken) {
        // Compared with equals, so only Date itself matches and not a subclass; returning null
        // lets Gson fall back to its other adapters for every other type.
        Class<?> rawType = pTypeToken.getRawType();

        //If handling a general date
        if (rawType.equals(Date.class)) {
            TypeAdapter<T> adapter = (TypeAdapter<T>) new DateTypeAdapter();

            return adapter;
        }
        return null;
    }

    /**
     * {@link TypeAdapter} which handles Dates
     */
    private static class DateTypeAdapter extends TypeAdapter<Date> {
        /**
         * Both formats are static and shared by all adapters, and SimpleDateFormat is not
         * thread-safe, hence the synchronized blocks around parse and format.
         */
        private final static DateFormat DATE_FORMAT_READ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S", Locale.US);
        private final static DateFormat DATE_FORMAT_WRITE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'", Locale.US);

        static {
            DATE_FORMAT_READ.setTimeZone(TimeZone.getTimeZone("UTC"));
            DATE_FORMAT_WRITE.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public Date read(JsonReader pIn) throws IOException {
            Date date;

            if (pIn.peek() == JsonToken.NULL) {
                pIn.nextNull();
                date = null;
            } else {
                try {
                    String dateString = pIn.nextString();
                    long offset = 0;
                    int zoneStart = dateString.length();
                    // Scanning starts at index 19, just past yyyy-MM-ddTHH:mm:ss, so the dashes
                    // inside the date part are never taken as a negative offset.
                    for (int i = 19; i < dateString.length(); i++) {
                        char c = dateString.charAt(i);
                        if (c == '+' || c == '-' || c == 'Z') {
                            zoneStart = i;
                            break;
                        }
                    }
                    if (zoneStart < dateString.length()) {
                        offset = offsetMillis(dateString.substring(zoneStart));
                        dateString = dateString.substring(0, zoneStart);
                    }
                    // The S pattern reads the fraction as a millisecond count, so a fraction of .5
                    // must become .500 or it would parse as 5 ms; a 21-character string ending in
                    // .5 is padded to .500, and one with no dot gets .000.
                    if (dateString.length() < 23) {
                        String mls_tmp;
                        String mls;
                        if (dateString.contains(".")) {
                            mls = dateString.substring(20, dateString.length());
                            for (int i = mls.length(); i < 3; i++) {
                                mls_tmp = mls;
                                mls = mls_tmp + "0";
                            }
                        } else {
                            mls = "000";
                        }


                        dateString = dateString.substring(0, 19) + "." + mls;

                    }
                    // A trailing offset is removed before parsing and applied afterwards; without
                    // one the value is taken as UTC.
                    synchronized (DATE_FORMAT_READ) {
                        date = DATE_FORMAT_READ.parse(dateString);
                    }
                    // Subtracting the offset turns the local time into UTC; a value ending in
                    // +02:00 has 7,200,000 ms subtracted.
                    date = new Date(date.getTime() - offset);
                } catch (ParseException e) {
                    throw new JsonParseException(e);
                }
            }

            return date;
        }

        @Override
        public void write(JsonWriter pOut, Date pValue) throws IOException {
            if (pValue == null) {
                pOut.nullValue();
            } else {
                String formatted;
                synchronized (DATE_FORMAT_WRITE) {
                    formatted = DATE_FORMAT_WRITE.format(pValue);
                }
                // A whole second keeps its single fraction digit, e.g. "...:00.0+00:00".
                if (formatted.endsWith(".000+00:00")) {
                    // 10 is the length of the suffix .000+00:00 that is being replaced.
                    formatted = formatted.substring(0, formatted.length() - 10) + ".0+00:00";
                }
                pOut.value(formatted);
            }
        }

        /**
         * Accepts Z, or a sign with two hour digits and optional two minute digits, with or
         * without a colon; anything else throws ParseException, which read rethrows as
         * JsonParseException. For -05:30 the digits are 0530, giving 5*60+30 = 330 minutes, which
         * is returned as -19,800,000 ms.
         */
        private static long offsetMillis(String pZone) throws ParseException {
            if ("Z".equals(pZone)) {
                return 0;
            }
            if (!pZone.matches("[+-]\\d{2}(:?\\d{2})?")) {
                throw new ParseException("Unparseable offset: " + pZone, 0);
            }
            String digits = pZone.substring(1).replace(":", "");
            long minutes = Integer.parseInt(digits.substring(0, 2)) * 60L
                    + (digits.length() == 4 ? Integer.parseInt(digits.substring(2)) : 0);
            return (pZone.charAt(0) == '-' ? -minutes : minutes) * 60000L;
        }
    }
}
