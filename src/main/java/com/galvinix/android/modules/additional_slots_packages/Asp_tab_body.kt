/*
 * Shows slot products in a horizontal pager whose page count and position come from the caller.
 * Each product is a label-and-price row, and tapping a row passes that product back through
 * onSlotSelect.
 */
package com.galvinix.android.modules.additional_slots_packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.galvinix.android.models.AppProduct
import com.galvinix.android.widgets.CopLabelPrice
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState

@ExperimentalPagerApi
@Composable
fun ASPTabBody(
    pageCount: Int,
    slots: List<AppProduct>,
    pagerState: PagerState,
    onSlotSelect: (AppProduct) -> Unit
) {
        HorizontalPager(count = pageCount, state = pagerState) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Every page shows the same rows in list order, since the pager's page index is
                // not used here.
                slots.forEach {
                    CopLabelPrice(
                        label = it.title,
                        price = it.discounted_price,
                        onClick = { onSlotSelect(it) }
                    )
                }

            }
        }
}
