/*
 * Draws a horizontal row of text tabs, one for each string in tabBars. The tab at selectedTabIndex
 * is shown in color178A9E with an underline indicator, and the others use textColor at 60% alpha.
 * The caller owns the selection: a click only reports an index through onTabClick, so the
 * highlight moves only when the caller recomposes with a new selectedTabIndex.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.color178A9E
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * selectedTabIndex must be a valid index into tabBars because the indicator looks up its position
 * directly; for example, two tabs with selectedTabIndex 2 would throw an index error.
 */
@Composable
fun CopDefaultTabBar(selectedTabIndex: Int, tabBars: List<String>, onTabClick: (Int) -> Unit) {
    // The empty divider slot removes the row's default bottom line, which leaves the 2dp rounded
    // indicator as the only underline.
    TabRow(
        selectedTabIndex = selectedTabIndex,
        modifier = Modifier
            .height(w(50))
            .fillMaxWidth()
            .padding(horizontal = w(25)),
        backgroundColor = Color.White,
        contentColor = textColor,
        indicator = { tabPositions ->
            Box(
                modifier = Modifier
                    .tabIndicatorOffset(tabPositions[selectedTabIndex])
                    .height(2.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(color178A9E)
            )
        },
        divider = {},
    ) {
        // Each tab passes its own list position to onTabClick, so tapping the second label reports
        // 1.
        tabBars.forEachIndexed { index, data ->
            val selected = selectedTabIndex == index
            Tab(
                selected = selected,
                modifier = Modifier
                    .padding(horizontal = 0.dp, vertical = 0.dp)
                    .padding(bottom = 0.dp),
                onClick = { onTabClick(index) },
                text = {
                    Text(
                        data,
                        color = if (selected) color178A9E else textColor.copy(alpha = 0.6f),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = fontPoppins,
                    )
                },
            )
        }
    }
}
