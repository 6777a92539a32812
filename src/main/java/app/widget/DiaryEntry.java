package app.widget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holder for one diary record. getImages returns the live list, so callers' changes alter the entry.
 */
public class DiaryEntry {

    private Date date;
    private String title;
    private int mood;
    private String text;
    private ArrayList<String> images;

    /**
     * The no-argument form uses the current time, mood 1, and empty text and images.
     */
    public DiaryEntry() {
        date = Calendar.getInstance().getTime();
        title = "";
        mood = 1;
        text = "";
        images = new ArrayList<>();
    }

    public Date getDate() {
        return date;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public int getMood() {
        return mood;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public DiaryEntry(Date date, String title, int mood, String text, ArrayList<String> images) {
        this.date = date;
        this.title = title;
        this.mood = mood;
        this.text = text;
        this.images = images;
    }
}
