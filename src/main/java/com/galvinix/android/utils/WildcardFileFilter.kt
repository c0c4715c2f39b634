package com.galvinix.android.utils

import java.io.File
import java.io.FileFilter

class WildcardFileFilter(wildcard: String, filter: Int) : FileFilter {
    companion object {
        /**
         * Wild Card Operator
         */
        const val WILDCARD_ALL = "*"
    }

    private var _wildcard: String = ""
    private var _filter: Int = FileSystem.FILTER_ALL
    private var _leftPart:String? = null
    private var _rightPart:String? = null

    /**
     * Sets the wildcard and the filter for the file
     */
    init {
        _wildcard = wildcard
        _filter = filter

        // Only the first '*' splits the pattern, and later ones stay literal in the right part:
        // "a*b*c" gives left "a" and right "b*c".
        val wildOp = wildcard.indexOf('*')
        if (wildOp >= 0) {
            _leftPart = _wildcard.substring(0, wildOp)
            _rightPart = _wildcard.substring(wildOp + 1, _wildcard.length)
        }
    }

    /**
     * Accepts the file when its type passes the filter and its name
     * starts with the part before the wildcard and ends with the part after it;
     * without a wildcard the name must be equal to it.
     *
     * @param pathname specify the file to check
     * @return if the file has the correct wildcard
     */
    override fun accept(pathname: File): Boolean {
        val name = pathname.name

        // _filter is a bit mask. A path that is neither a file nor a directory, such as a missing
        // one, is rejected unless FILTER_ALL is set.
        if (_filter != FileSystem.FILTER_ALL) {
            if (pathname.isFile) {
                if ((_filter and FileSystem.FILTER_FILES) != FileSystem.FILTER_FILES)
                    return false
            }
            else if (pathname.isDirectory) {
                if ((_filter and FileSystem.FILTER_FOLDERS) != FileSystem.FILTER_FOLDERS) {
                    return false
                }
            }
            else return false
        }

        // The two parts are checked separately and may overlap, so "ab*ba" accepts "aba". A bare
        // "*" leaves both parts empty and accepts every name.
        if (_leftPart != null) {
            if (_leftPart!!.isNotEmpty()) {
                if (!name.startsWith(_leftPart!!))
                    return false
            }
            if (_rightPart!!.isNotEmpty()) {
                if (!name.endsWith(_rightPart!!))
                    return false
            }
            return true
        }


        // not wildcard return if the file name is the same
        return name == _wildcard
    }

}
