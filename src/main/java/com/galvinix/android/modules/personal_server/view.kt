/*
 * Builds the personal server screen as a white Scaffold whose content is a vertically scrolling
 * column of the services list and then the servers list, with spacers between them. An app bar is
 * emitted after that column inside the same content slot. The one NavController is shared: it is
 * handed to PSServers and it also serves the app bar's back action.
 */
package com.galvinix.android.modules.personal_server

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

import com.galvinix.android.modules.personal_server.widgets.PSServers
import com.galvinix.android.modules.personal_server.widgets.PSServices
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar

@Composable
fun PersonalServerView(controller: NavController) {

    Scaffold(
        backgroundColor = Color.White
    ) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(it),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The app bar is emitted after the column in the content slot rather than through
            // Scaffold's topBar, so it is laid out over the column; this leading spacer keeps the
            // services heading from starting under it.
            Spacer(modifier = Modifier.height(w(75)))

            // Services
            PSServices()
            Spacer(modifier = Modifier.height(w(20)))

            //Servers
            PSServers(controller)
            Spacer(modifier = Modifier.height(w(50)))
        }

        // app bar
        CopDefaultAppBar(title = "Personal Server") {
            // Pops the top destination off the back stack; the Boolean result is ignored, so
            // nothing happens here if there is no destination to pop.
            controller.popBackStack()
        }
    }
}
