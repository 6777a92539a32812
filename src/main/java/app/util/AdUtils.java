package app.util;

import com.oblario.diary.database.entity.DiaryEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AdUtils {

    /**
     * Compares only Calendar YEAR (1), MONTH (2) and DAY_OF_MONTH (5) in the default time zone, so
     * time of day is ignored.
     */
    public static boolean isSameDay(Date date, Date date2) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        Calendar instance2 = Calendar.getInstance();
        instance2.setTime(date2);
        if (instance.get(1) != instance2.get(1) || instance.get(2) != instance2.get(2) || instance.get(5) != instance2.get(5)) {
            return false;
        }
        return true;
    }

    public static ArrayList<String> getAbsolutePaths(DiaryEntry diaryEntry) {
        ArrayList<String> arrayList = new ArrayList<>();
        // Relative image paths resolve against the process working directory.
        for (String file : diaryEntry.getImages()) {
            arrayList.add(new File(file).getAbsolutePath());
        }
        return arrayList;
    }


    /**
     * One static list shared by every caller.
     */
    public static ArrayList<app.widget.DiaryEntry> entries = new ArrayList<>();

}
