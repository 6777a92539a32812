package app.widget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holder for one diary record. getTags returns the live list, so callers' changes alter the entry.
 */
public class DiaryEntry {

    private Date date;
    private String title;
    private int priority;
    private String content;
    private ArrayList<String> tags;

    /**
     * The no-argument form uses the current time, priority 1, and empty text and tags.
     */
    public DiaryEntry() {
        date = Calendar.getInstance().getTime();
        title = "";
        priority = 1;
        content = "";
        tags = new ArrayList<>();
    }

    public Date getDate() {
        return date;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public int getPriority() {
        return priority;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public DiaryEntry(Date date, String title, int priority, String content, ArrayList<String> tags) {
        this.date = date;
        this.title = title;
        this.priority = priority;
        this.content = content;
        this.tags = tags;
    }
}
