/*
 * Opens the asset database through AssetsDatabaseManager and queries
 * FieldsDB.getFieldListWithConditions from a fixed device point. The first argument is a keyword
 * and the second a province code, and the latitude and longitude order the results by distance.
 * The tests check that ordering, the distance text of the nearest row, matching by pinyin initials
 * and a province filter.
 */
package com.qihoo.lotterymate.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.lotterymate.model.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The fields of the asset database as FieldDiscoverActivity asks for them. */
@RunWith(RobolectricTestRunner.class)
public class FieldsDBTest {

    /** The device in central Beijing. */
    private static final double LAT = 39.9087;
    private static final double LON = 116.3975;

    @Before
    public void setUp() {
        // The manager must be initialised with the application before any FieldsDB query.
        AssetsDatabaseManager.initManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void fieldsComeNearestFirstAndAKeywordNarrowsThem() {
        List<String> ids = new ArrayList<>();
        // With every string argument empty, all eight rows come back, ordered by distance from the
        // point above.
        for (Field f : new FieldsDB().getFieldListWithConditions("", "", "", LAT, LON)) {
            ids.add(f.getId());
        }
        // the three in Beijing, then Shanghai, Hangzhou, Guangzhou, Shenzhen
        assertEquals(Arrays.asList("1003", "1002", "1001", "3102", "3101", "3301", "4401", "4402"), ids);
        // With "1" as the third argument, the nearest row reads 1.8km from the device point.
        Field nearest = new FieldsDB().getFieldListWithConditions("", "", "1", LAT, LON).get(0);
        assertEquals("东单体育中心", nearest.getName());
        assertEquals("1.8km", nearest.getDistanceStr());

        // the pinyin initials of 足球场
        List<Field> found = new FieldsDB().getFieldListWithConditions("zqc", "", "", LAT, LON);
        // Seven of the eight names end in 足球场, so the keyword matches on pinyin initials rather
        // than on characters.
        assertEquals(7, found.size());
        for (Field f : found) {
            assertTrue(f.getName().endsWith("足球场"));
        }
    }

    @Test
    public void aProvinceKeepsItsFieldsOnly() {
        // Province code 31 keeps only the two Shanghai rows, 3101 and 3102 from the list above.
        List<Field> shanghai = new FieldsDB().getFieldListWithConditions("", "31", "", LAT, LON);
        assertEquals(2, shanghai.size());
        for (Field f : shanghai) {
            assertEquals("上海市", f.getProvince());
        }
    }
}
