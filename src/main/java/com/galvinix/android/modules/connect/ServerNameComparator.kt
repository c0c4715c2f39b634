/*
 * Orders servers by lowercased name, so "b2" and "B1" sort as "B1", then "b2".
 */
package com.galvinix.android.modules.connect

import com.galvinix.android.models.GalviNixServer
import java.util.Comparator

class ServerNameComparator : Comparator<GalviNixServer> {
    override fun compare(a: GalviNixServer, b: GalviNixServer): Int {
        return compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
