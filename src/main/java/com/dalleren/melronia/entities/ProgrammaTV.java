/*
 * Programme record parsed from server JSON, turned back into JSON of the same shape (the form
 * ReminderReceiver reads), and parcelled between screens. Its eighteen text fields are handled as
 * one array: TEXT_NAMES gives their JSON names, texts() reads the fields in that order and
 * setTexts writes them back in the same order. fromJson, toJson, writeToParcel and
 * createFromParcel all loop over that array. A new text field therefore needs the same position in
 * TEXT_NAMES, texts() and setTexts.
 */
package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A programme of the guide. Text fields are never null ("" when absent).
 */
public class ProgrammaTV implements Parcelable {

    // nomi JSON dei campi di testo, nell'ordine di texts()/setTexts()
    private static final String[] TEXT_NAMES = {"title", "startDate", "startTime", "endDate", "endTime",
            "genre", "episode", "descrizione", "linkImmagine", "posterLink", "linkTrailer", "linkWeb",
            "linkMymovies", "director", "writer", "country", "year", "cast"};

    private int channelId;
    private String title, startDate, startTime, endDate, endTime, genre, episode, descrizione, linkImmagine,
            posterLink, linkTrailer, linkWeb, linkMymovies, director, writer, country, year, cast;
    /**
     * A space stands for "no rating code"; fromJson maps a missing or empty value to it.
     */
    private char ratingCode = ' ';
    private float rating;
    /**
     * -1 is also the value fromJson uses when "score" is absent.
     */
    private float score = -1;
    private int duration, puntateCount, puntateId;

    /**
     * Private, so instances come only from fromJson or CREATOR, both of which set every text
     * field.
     */
    private ProgrammaTV() {
    }

    /**
     * The index order must match TEXT_NAMES and setTexts, or values land under the wrong names.
     */
    private String[] texts() {
        return new String[]{title, startDate, startTime, endDate, endTime, genre, episode, descrizione,
                linkImmagine, posterLink, linkTrailer, linkWeb, linkMymovies, director, writer, country, year, cast};
    }

    /**
     * Expects at least eighteen entries in the order of texts(); a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setTexts(String[] t) {
        title = t[0];
        startDate = t[1];
        startTime = t[2];
        endDate = t[3];
        endTime = t[4];
        genre = t[5];
        episode = t[6];
        descrizione = t[7];
        linkImmagine = t[8];
        posterLink = t[9];
        linkTrailer = t[10];
        linkWeb = t[11];
        linkMymovies = t[12];
        director = t[13];
        writer = t[14];
        country = t[15];
        year = t[16];
        cast = t[17];
    }

    // stringa del campo, "" se assente o null
    static String str(JSONObject o, String name) {
        // isNull is true for a missing key and for JSON null; without that check, a JSON null
        // would come back as the text "null". A number such as 5 becomes "5".
        return o.isNull(name) ? "" : o.optString(name, "");
    }

    public static ProgrammaTV fromJson(JSONObject o) {
        ProgrammaTV p = new ProgrammaTV();
        String[] t = new String[TEXT_NAMES.length];
        for (int i = 0; i < t.length; i++) {
            t[i] = str(o, TEXT_NAMES[i]);
        }
        p.setTexts(t);
        // 0 when absent.
        p.channelId = o.optInt("channelId");
        String rc = str(o, "ratingCode");
        // Only the first character is kept: "AB" gives 'A', and "" gives the space default.
        p.ratingCode = rc.isEmpty() ? ' ' : rc.charAt(0);
        p.rating = (float) o.optDouble("rating", 0);
        // Absent values default to 0 for rating and to -1 for score, matching the field defaults.
        p.score = (float) o.optDouble("score", -1);
        p.duration = o.optInt("duration");
        p.puntateCount = o.optInt("puntateCount");
        p.puntateId = o.optInt("puntateId");
        return p;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            String[] t = texts();
            for (int i = 0; i < t.length; i++) {
                // Every text is written, "" included, so fromJson of this object gives back the
                // same strings.
                o.put(TEXT_NAMES[i], t[i]);
            }
            // A ratingCode of ' ' is written as " ", which is not empty, so fromJson reads it back
            // as ' '.
            o.put("channelId", channelId).put("ratingCode", String.valueOf(ratingCode))
                    .put("rating", rating).put("score", score).put("duration", duration)
                    .put("puntateCount", puntateCount).put("puntateId", puntateId);
        } catch (JSONException e) {
            // non succede: nomi e numeri sono sempre validi
        }
        return o;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel.
        dest.writeStringArray(texts());
        dest.writeInt(channelId);
        // The char is written as an int and cast back to char on reading.
        dest.writeInt(ratingCode);
        dest.writeFloat(rating);
        dest.writeFloat(score);
        dest.writeInt(duration);
        dest.writeInt(puntateCount);
        dest.writeInt(puntateId);
    }

    public static final Creator<ProgrammaTV> CREATOR = new Creator<ProgrammaTV>() {
        @Override
        public ProgrammaTV createFromParcel(Parcel in) {
            ProgrammaTV p = new ProgrammaTV();
            // createStringArray returns the eighteen texts in the order of texts().
            p.setTexts(in.createStringArray());
            p.channelId = in.readInt();
            p.ratingCode = (char) in.readInt();
            p.rating = in.readFloat();
            p.score = in.readFloat();
            p.duration = in.readInt();
            p.puntateCount = in.readInt();
            p.puntateId = in.readInt();
            return p;
        }

        @Override
        public ProgrammaTV[] newArray(int size) {
            return new ProgrammaTV[size];
        }
    };

    public int getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getGenre() {
        return genre;
    }

    public String getEpisode() {
        return episode;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getLinkImmagine() {
        return linkImmagine;
    }

    public String getPosterLink() {
        return posterLink;
    }

    public String getLinkTrailer() {
        return linkTrailer;
    }

    public String getLinkWeb() {
        return linkWeb;
    }

    public String getLinkMymovies() {
        return linkMymovies;
    }

    public String getDirector() {
        return director;
    }

    public String getWriter() {
        return writer;
    }

    public String getCountry() {
        return country;
    }

    public String getYear() {
        return year;
    }

    public String getCast() {
        return cast;
    }

    public char getRatingCode() {
        return ratingCode;
    }

    public float getRating() {
        return rating;
    }

    public float getScore() {
        return score;
    }

    public int getDuration() {
        return duration;
    }

    public int getPuntateCount() {
        return puntateCount;
    }

    public int getPuntateId() {
        return puntateId;
    }
}
