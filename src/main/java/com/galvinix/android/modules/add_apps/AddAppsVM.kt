/*
 * Keeps the list of launchable installed apps and tracks which of them are selected, saving the
 * selected package names as one string set in shared preferences. On construction it fills the
 * list on an IO coroutine and then marks the names that were saved before. The UI flips entries
 * with toggleSelectApp and calls updateCache to save the choice, which does nothing until loading
 * has finished.
 */
package com.galvinix.android.modules.add_apps

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AddAppsVM(application: Application) : AndroidViewModel(application) {

    private val TAG = "AddApps VM"

    private lateinit var sharedPref: SharedPreferences
    private lateinit var packageManager: PackageManager
    /**
     * The list is replaced as a whole on each change instead of being edited in place, so every
     * update emits a new list to collectors.
     */
    val apps = MutableStateFlow<List<AddAppM>>(emptyList())
    // Set once the installed apps are listed and the saved selections marked on them.
    @Volatile private var loaded = false

    /**
     * checkCache must run after apps is filled, because it maps over the current list; both steps
     * run on the same coroutine, in order.
     */
    private val init = {

        Log.d(TAG, "init()")

        try {

            viewModelScope.launch(Dispatchers.IO) {

                apps.value = packageManager
                    .getInstalledApplications(PackageManager.GET_META_DATA)
                    .filter {

                        // Keeps only packages for which the package manager returns a launch
                        // intent, which drops apps that have no launcher entry.
                        packageManager.getLaunchIntentForPackage(it.packageName) != null
                    }
                    .map {

                        AddAppM(
                            packageName = it.packageName,
                            isSelected = false,
                        )
                    }


                checkCache()
                loaded = true
            }
        }
        catch (e: Exception) {

            Log.d(TAG, "init(): $e")
        }
    }

    private val checkCache = {

        Log.d(TAG, "checkCache()")

        try {

            // check cache
            val cache = sharedPref.getStringSet("SPLIT_TUNNELING_APPS", mutableSetOf<String>())

            Log.d(TAG, "SP cache: $cache")

            if (cache?.isNotEmpty() == true) {

                apps.value = apps.value.map {

                    // Saved names with no matching installed app are ignored. Marked apps are
                    // copies, so the new list differs from the old one and is emitted.
                    if (cache.contains(it.packageName)) it.copy(isSelected = true) else it
                }
            }
        }
        catch (e: Exception) {

            Log.d(TAG, "checkCache: $e")
        }
    }

    /**
     * Replaces the stored set with the package names of the selected apps; for example, a selected
     * and b not selected stores {a}, and an empty selection stores an empty set.
     */
    val updateCache = {

        Log.d(TAG, "updateCache()")

        try {

            // Until the list has loaded there is no selection to save, and the saved one stays.
            if (loaded) with (sharedPref.edit()) {

                putStringSet(
                    "SPLIT_TUNNELING_APPS",
                    apps.value.filter { it.isSelected }.map{ it.packageName }.toSet()
                )

                apply()
            }
        }
        catch (e: Exception) {

            Log.d(TAG, "updateCache: $e")
        }
    }

    /**
     * This block runs after the property initializers above, so the init and checkCache lambdas
     * are already assigned when init() is called here.
     */
    init {

        Log.d(TAG, "init{}")

        try {

            sharedPref = application.getSharedPreferences("ConfigSharedPreference", Context.MODE_PRIVATE)

            packageManager = application.packageManager

            init()
        }
        catch (e: Exception) {

            Log.d(TAG, "init{}: $e")
        }
    }

    fun toggleSelectApp(app: AddAppM) {

        Log.d(TAG, "toggleSelectApp(): ${app.packageName}")

        // Equality compares packageName and isSelected, so app must be an element of the current
        // list; if it is not found, index is -1 and the add below throws.
        val index = apps.value.indexOf(app)

        val tempList = apps.value.toMutableList()

        tempList.remove(app)

        // Inserting the flipped copy at the old index keeps the list order unchanged.
        tempList.add(index, app.copy(isSelected = !app.isSelected))

        apps.value = tempList
    }
}
