/*
 * Builds the FAQ screen: it loads entries from FAQService with the current Android context and
 * shows each one as a BuildFaq item followed by a divider, inside a vertically scrolling column.
 * An app bar whose back button pops the navigation stack is emitted after the column in the same
 * Scaffold content.
 */
package com.galvinix.android.modules.faq

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController

import com.galvinix.android.modules.faq.widgets.BuildFaq
import com.galvinix.android.services.FAQService
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopDivider

@Composable
fun FAQView(
    navController: NavController
) {
    // Neither the service nor the loaded list is remembered, so both are rebuilt on every
    // recomposition of this function.
    val service = FAQService()
    val context = LocalContext.current
    val faqs = service.getFAQs(context)
    Scaffold(
        backgroundColor = Color.White,
        content = { padding ->
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(padding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // This w(60) gap comes before the first entry; the app bar is emitted later in the
                // same content slot.
                Spacer(modifier = Modifier.height(w(60)))

                // On an empty list, only the two spacers render.
                if (faqs.isNotEmpty()) {
                    faqs.forEach { faq ->
                        BuildFaq(faq)
                        // A divider follows every entry, including the last.
                        CopDivider()
                    }
                }
                Spacer(modifier = Modifier.height(w(50)))

            }

            CopDefaultAppBar(
                title = "FAQ",
                onBackButtonClick = {
                    navController.popBackStack()
                }
            )
        }


    )
}
