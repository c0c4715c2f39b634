/*
 * One installed app's package name and whether the user has selected it.
 */
package com.galvinix.android.modules.add_apps

data class AddAppM (
    val packageName: String ,
    var isSelected: Boolean ,
)
