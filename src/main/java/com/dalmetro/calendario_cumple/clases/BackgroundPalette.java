/*
 * Maps a numeric id to a palette value from 1 to 7, a range that matches the seven drawables in
 * backgrounds by count. dayPalette holds 100 entries, and getPaletteIndex picks the entry for the
 * id, wrapping larger ids into that range.
 */
package com.dalmetro.calendario_cumple.clases;

import com.dalmetro.calendario_cumple.R;

public class BackgroundPalette {
    public int backgrounds[] ={
            R.drawable.shape_background1,
            R.drawable.shape_background2,
            R.drawable.shape_background3,
            R.drawable.shape_background4,
            R.drawable.shape_background5,
            R.drawable.shape_background6,
            R.drawable.shape_background7,
    };
    public int dayPalette[] = {
            1,2,3,4,5,6,7,2,2,4,
            2,6,7,1,3,3,5,2,7,1,
            2,3,5,6,4,4,1,4,7,2,
            3,6,6,4,5,5,2,3,6,7,
            1,2,4,2,2,4,7,7,2,3,
            4,3,7,3,3,5,6,2,1,1,

            5,2,7,6,3,7,1,3,4,6,
            7,5,4,3,2,1,3,3,4,6,
            7,3,2,2,2,4,5,5,4,4,
            1,7,2,5,6,2,3,3,4,5
    };

    // Values above 100 wrap around the 100-entry palette
    public int getPaletteIndex(int id) {
        // id must be at least 1; 0 or less indexes outside the array.
        if (id <= 100) {
            return dayPalette[id - 1];
        } else {
            // For example, id 257 becomes 57 and returns dayPalette[56], while id 200 becomes 0
            // and is handled just below.
            id = id % 100;
            if (id == 0) {
                // Multiples of 100 map to the last entry, the same entry id 100 itself gets.
                return dayPalette[99];
            }
            return dayPalette[id - 1];
        }
    }
}
