package casa.dodwan.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Conversions between values and the texts that descriptors and consoles carry.
 */
public class DataFormatting
{

    /**
     * @param str a duration written hh:mm:ss (hours may exceed 24)
     * @return the duration in milliseconds
     * @throws Exception if str is null or not of that form
     */
    public static long from_hh_mm_ss(String str) throws Exception
    {
        String[] fields = str.trim().split(":");
        if (fields.length != 3)
        {
            throw new Exception("Invalid hh:mm:ss value: " + str);
        }
        long h = Long.parseLong(fields[0]);
        long m = Long.parseLong(fields[1]);
        long s = Long.parseLong(fields[2]);
        return ((h * 60 + m) * 60 + s) * 1000;
    }

    /**
     * @param ms a duration in milliseconds
     * @return the duration written hh:mm:ss
     */
    public static String to_hh_mm_ss(long ms)
    {
        long s = ms / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    /**
     * Dates are carried as their number of milliseconds since the epoch.
     */
    public static Date from_date(String str) throws Exception
    {
        return new Date(Long.parseLong(str.trim()));
    }

    public static String to_date(Date date)
    {
        return Long.toString(date.getTime());
    }

    /**
     * @return the elements joined with sep; "" for a null or empty collection
     */
    public static String toString(Collection<?> c, String sep)
    {
        StringBuilder sb = new StringBuilder();
        if (c != null)
        {
            for (Object o : c)
            {
                if (sb.length() > 0)
                {
                    sb.append(sep);
                }
                sb.append(o);
            }
        }
        return sb.toString();
    }

    /**
     * @return the non-empty parts of s split on sep; empty if s is null
     */
    public static List<String> splitToList(String s, String sep)
    {
        List<String> result = new ArrayList<String>();
        if (s != null)
        {
            for (String part : s.split(java.util.regex.Pattern.quote(sep)))
            {
                if (part.length() > 0)
                {
                    result.add(part);
                }
            }
        }
        return result;
    }

    public static Set<String> splitToSet(String s, String sep)
    {
        return new LinkedHashSet<String>(splitToList(s, sep));
    }

}
