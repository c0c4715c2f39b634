/*
 * Supplies the icon slots for the Apple and Google sign-in buttons as composable lambdas. Each one
 * draws its drawable with no content description and a square size taken from w.
 */
package com.galvinix.android.modules.signup

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.galvinix.android.R
import com.galvinix.android.utils.w

/**
 * Kept as lambda values rather than functions so they can be passed straight to button parameters
 * that expect composable content.
 */
internal object SignUpIcons
{
    // Apple sign-in button icon
    val appleIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_apple),
            contentDescription = null,
            modifier = Modifier.size(w(20))
        )
    }

    // Google sign-in button icon
    val googleIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_google),
            contentDescription = null,
            modifier = Modifier.size(w(18))
        )
    }
}
