/*
 * Static helpers: a calendar-day comparison for dates, the absolute paths of a diary entry's
 * images, and a shared list of widget diary entries.
 */
package app.util;

import com.oblario.diary.database.entity.DiaryEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AdUtils {

    /**
     * Compares only Calendar YEAR, MONTH and DAY_OF_MONTH in the default time zone, so time of day
     * is ignored.
     */
    public static boolean isSameDay(Date date, Date date2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        if (calendar.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR) || calendar.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH) || calendar.get(Calendar.DAY_OF_MONTH) != calendar2.get(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a new list in image order, with relative names resolved against the process working
     * directory; a null image list throws NullPointerException in the loop.
     */
    public static ArrayList<String> getAbsolutePaths(DiaryEntry diaryEntry) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (String file : diaryEntry.getImages()) {
            arrayList.add(new File(file).getAbsolutePath());
        }
        return arrayList;
    }


    /**
     * One static list that starts empty and is shared by every caller.
     */
    public static ArrayList<app.widget.DiaryEntry> entries = new ArrayList<>();

}
