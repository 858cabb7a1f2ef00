package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalleren.melronia.biz.AppUtils;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import model.DayInfo;

public class AppUtilsTest {

    /** The day menu's labels and dates are all distinct and each label maps back to its date. */
    @Test
    public void dayLabelsAreUniqueAndMapBackToTheirDates() {
        AppUtils.generateDays(7);
        Set<String> seen = new HashSet<>();
        for (DayInfo d : AppUtils.getDays()) {
            assertTrue(seen.add(d.getLabel()) && seen.add(d.getDate()));
            assertEquals(d.getDate(), AppUtils.dateOf(d.getLabel()));
        }
        assertEquals(14, seen.size());
        assertFalse(AppUtils.isDay("Mediaset"));
    }
}
