/*
 * Defines two top-level composable lambdas, each drawing one fixed drawable icon with no content
 * description, so accessibility services skip them as decorative. Holding them as vals lets
 * callers pass the same lambda instance wherever an icon slot is expected.
 */
package com.galvinix.android.modules.signin

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.galvinix.android.R
import com.galvinix.android.utils.w

/**
 * Provides singletons for reuse across compositions.
 */
internal val appleIconLambda: @Composable () -> Unit =
    {
        Image(
            painterResource(R.drawable.ic_apple),
            contentDescription = null,
            modifier = Modifier.size(w(20)),
        )
    }

/**
 * Same shape as the Apple icon, but its size is built from w(18) rather than w(20).
 */
internal val googleIconLambda: @Composable () -> Unit =
    {
        Image(
            painterResource(R.drawable.ic_google),
            contentDescription = null,
            modifier = Modifier.size(w(18)),
        )
    }
