/*
 * Draws a horizontally scrollable row of text tabs for the server picker, one tab per entry in
 * tabBars, with selectedTab marking the active one. The caller owns the selection: a tap only
 * reports its index through onTabClick, and the row highlights whatever index it is handed back on
 * the next composition. The default divider is replaced by an empty slot, and the stock indicator
 * by a thin rounded bar.
 */
package com.galvinix.android.modules.select_server.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun SelectServerTabBar(selectedTab: Int, tabBars: List<String>, onTabClick: (index: Int) -> Unit) {

    // Setting edgePadding to zero lets the first tab start flush with the row's leading edge
    // instead of the default inset.
    ScrollableTabRow(
        selectedTabIndex = selectedTab,
        modifier = Modifier
            .height(40.w())
            .padding(0.dp),
        backgroundColor = Color.White,
        contentColor = textColor,
        edgePadding = 0.dp,
        indicator = { tabPositions ->
            if (selectedTab in tabPositions.indices) {
                // Draw a custom indicator
                Box(
                    modifier = with(TabRowDefaults) {
                        // The index check above guards this lookup. A selectedTab of -1, or one
                        // past the last tab, draws no indicator rather than indexing out of range.
                        // The offset puts a 2 dp bar under the selected tab, inset 17.w() on each
                        // side.
                        Modifier.tabIndicatorOffset(currentTabPosition = tabPositions[selectedTab])
                    }
                        .height(2.dp)
                        .padding(horizontal = 17.w(), vertical = 0.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(color = textColor)
                )

            }
        },
        divider = {
        },
        tabs = {
            tabBars.forEachIndexed { index, tabTitle ->
                val selected = selectedTab == index
                // Each tab forwards its own index, so tapping the third title calls onTabClick(2).
                // The highlight moves only once the caller passes that index back as selectedTab.
                Tab(
                    selected = selected,
                    onClick = { onTabClick(index) },
                    modifier = Modifier
                        .padding(horizontal = 0.dp, vertical = 0.dp)
                        .padding(bottom = 0.dp),
                    text = {
                        val color = when (selected) {
                            // The selected tab uses the full text color at 16 sp and W500. The
                            // others fade to half alpha at 15 sp and W400, so the active title
                            // stands out even without the indicator.
                            true -> textColor
                            else -> textColor.copy(alpha = .5f)
                        }
                        Text(
                            text = tabTitle,
                            color = color,
                            fontSize = if (selected) 16.sp else 15.sp,
                            fontWeight = if (selected) FontWeight.W500 else FontWeight.W400,
                            fontFamily = fontPoppins
                        )
                    }
                )
            }
        }
    )

}
