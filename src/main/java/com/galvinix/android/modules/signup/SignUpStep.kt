/*
 * Sign-up stages, which SignUpVM advances in this order after each successful server reply.
 */
package com.galvinix.android.modules.signup

enum class SignUpStep
{
    EMAIL,
    VERIFY_CODE,
    PASSWORD
}
