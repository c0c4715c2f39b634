/*
 * A fixed lookup from country code to flag drawable resource id, covering fifteen countries.
 */
package com.galvinix.android.flags

import com.galvinix.android.R

/**
 * Flag drawables by lower-case ISO 3166-1 alpha-2 country code (the server list's country_code,
 * lowercased). A code missing here shows no flag.
 */
object FlagMap {
    /**
     * Keys are lower-case only, so a code such as "US" must be lowercased before the lookup or it
     * finds nothing.
     */
    val flags: Map<String, Int> = mapOf(
        "us" to R.drawable.flag_us,
        "gb" to R.drawable.flag_gb,
        "de" to R.drawable.flag_de,
        "fr" to R.drawable.flag_fr,
        "nl" to R.drawable.flag_nl,
        "jp" to R.drawable.flag_jp,
        "sg" to R.drawable.flag_sg,
        "ca" to R.drawable.flag_ca,
        "au" to R.drawable.flag_au,
        "in" to R.drawable.flag_in,
        "br" to R.drawable.flag_br,
        "se" to R.drawable.flag_se,
        "ch" to R.drawable.flag_ch,
        "es" to R.drawable.flag_es,
        "it" to R.drawable.flag_it
    )
}
