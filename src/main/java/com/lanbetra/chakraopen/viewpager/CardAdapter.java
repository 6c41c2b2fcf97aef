/*
 * Supplies an item count and a base elevation; the factor constant is implicitly public static
 * final.
 */
package com.lanbetra.chakraopen.viewpager;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    int getCount();

    float getBaseElevation();
}
