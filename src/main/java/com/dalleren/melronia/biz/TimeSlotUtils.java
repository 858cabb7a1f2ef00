package com.dalleren.melronia.biz;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Progress of a programme on air, and the Italian long date.
 */
public class TimeSlotUtils {

    // minuti della fascia (max) e minuti trascorsi (progress)
    public static class Progress {
        public final int max;
        public final int progress;

        Progress(int max, int progress) {
            this.max = max;
            this.progress = progress;
        }

        public int getMax() {
            return max;
        }

        public int getProgress() {
            return progress;
        }
    }

    // null se now non è in [start, end)
    public static Progress getProgress(Date start, Date end, Date now) {
        if (now.before(start) || !now.before(end)) {
            return null;
        }
        return new Progress(minutes(end.getTime() - start.getTime()), minutes(now.getTime() - start.getTime()));
    }

    private static int minutes(long ms) {
        return (int) (ms / 60000);
    }

    // ad es. "giovedì 17 dicembre"
    public static String formatDate(Date date) {
        return new SimpleDateFormat("EEEE d MMMM", Locale.ITALIAN).format(date);
    }
}
