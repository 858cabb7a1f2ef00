package model;

/**
 * A day of the guide: its menu label and its date (yyyy-MM-dd).
 */
public class DayInfo {

    private final String label;
    private final String date;

    public DayInfo(String label, String date) {
        this.label = label;
        this.date = date;
    }

    public String getLabel() {
        return label;
    }

    public String getDate() {
        return date;
    }
}
