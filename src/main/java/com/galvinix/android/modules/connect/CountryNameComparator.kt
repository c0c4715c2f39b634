/*
 * Orders countries by lowercased name, so "albania" sorts before "Belgium" regardless of case.
 */
package com.galvinix.android.modules.connect

import com.galvinix.android.models.GalviNixCountry
import java.util.Comparator

class CountryNameComparator : Comparator<GalviNixCountry> {
    override fun compare(a: GalviNixCountry, b: GalviNixCountry): Int {
        return compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
