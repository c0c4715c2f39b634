/*
 * Renders the server-picking screen: a search field, then either search results or a paged tab
 * view of server sections, with a back app bar on top. Data comes from ConnectVM, both from flows
 * on its companion (sections, favourite IDs, selected server) and from the view-model instance
 * (subscription info, filtered sections). Each keystroke recomputes the matching servers and, from
 * them, the matching countries. Picking a server records it as selected and then asks the
 * view-model to switch protocol and connect, in that order within one coroutine.
 */
package com.galvinix.android.modules.select_server

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.models.GalviNixServer
import com.galvinix.android.modules.connect.ConnectVM
import com.galvinix.android.modules.select_server.widgets.SSCountries
import com.galvinix.android.modules.select_server.widgets.SelectServerTabBar
import com.galvinix.android.modules.select_server.widgets.SelectServerTabsBody
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopLoading
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch

@Composable
fun SelectServer(navController: NavController, vm: ConnectVM = viewModel()) {
    val ctx = LocalContext.current
    // The pager opens on its second page (index 1) rather than the first, and tab clicks move it
    // with scrollToPage.
    val pagerState = rememberPagerState(
        initialPage = 1
    )
    val scope = rememberCoroutineScope()
    ConnectVM.sections.collectAsState() // recomposes when the server list arrives
    // Not remembered, so filterSectionByProtocol reruns on every recomposition of this screen,
    // including each keystroke in the search field.
    val sections = vm.filterSectionByProtocol(ctx)
    val subscriptionInfo = vm.subscriptionInfo.collectAsState().value
    val favoriteIDs = ConnectVM.favoriteServerIDs.collectAsState().value
    val selectedServer = ConnectVM.selectedServer.collectAsState().value
    var searchText by remember { mutableStateOf("") }
    val keyboard = LocalSoftwareKeyboardController.current

    // The constant key makes vm.init run once when the screen enters composition, not on later
    // recompositions.
    LaunchedEffect("SelectServer") {
        vm.init()
    }

    // Captures the current keyboard, navController and subscriptionInfo. Because both calls run in
    // one launched coroutine, the selection is recorded before the connect attempt starts, and
    // that attempt uses the server's recommended_protocol.
    fun connectToServer(server: GalviNixServer) {
        scope.launch {
            ConnectVM.serverDidSelected(server)
            vm.switchProtocolAndTryConnect(
                keyboard,
                navController,
                expectedSubscription = subscriptionInfo,
                serverProtocol = server.recommended_protocol,
                server = server
            )
        }
    }

    // Recomputed only when searchText or sections change. Every country in every section is
    // scanned, and distinct drops a server that appears under more than one country or section. An
    // empty query matches every server, but this list is read only when the query is non-empty.
    val searchServers by remember(searchText, sections) {
        mutableStateOf(
            sections.flatMap { section ->
                section.countries.flatMap { country ->
                    country.vpn_servers.filter { it.name.contains(searchText, ignoreCase = true) }
                }
            }.distinct()
        )
    }

    // A country is kept if any of its servers matched or its own name contains the query. For
    // example, "ger" keeps a country named Germany even if none of its server names contain "ger".
    val searchCountries by remember(searchText, sections, searchServers) {
        mutableStateOf(
            sections.flatMap { section ->
                section.countries.filter {
                    it.vpn_servers.any { it in searchServers } || it.name.contains(
                        searchText,
                        ignoreCase = true
                    )
                }
            }
        )
    }

    Scaffold(
        backgroundColor = Color.White
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(padding), contentAlignment = Alignment.TopCenter
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(40.w()))
                // The two paddings stack to 24dp on each side, and the height and border apply
                // inside them. The field therefore lays out 52.w() plus 48dp tall, with the border
                // drawn only around the inner area.
                BasicTextField(
                    value = searchText,
                    onValueChange = { searchText = it },
                    modifier = Modifier
                        .background(Color.White)
                        .fillMaxWidth()
                        .padding(16.dp)
                        .padding(8.dp)
                        .height(52.w())
                        .border(
                            1.dp, Color(0x1A37541A), RectangleShape
                        ),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        imeAction = ImeAction.Done,
                    ),
                    decorationBox = { innerTextField ->
                        Row(
                            modifier = Modifier.padding(start = 10.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Default.Search,
                                contentDescription = null,
                                tint = Color.Gray
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                                // The placeholder and innerTextField share this Box, and the
                                // placeholder disappears as soon as one character is typed.
                                if (searchText.isEmpty()) {
                                    Text("Search by Country or City", color = Color.Gray)
                                }
                                innerTextField() // Draw text field
                            }
                        }
                    }
                )
                // A non-empty query replaces the tab bar and pager entirely with a flat country
                // list.
                if (searchText.isNotEmpty()) {
                    // Any matched server lies in some country that searchCountries keeps, so this
                    // condition holds exactly when searchCountries is empty.
                    if (searchServers.isEmpty() && searchCountries.isEmpty()) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp), contentAlignment = Alignment.Center
                        ) {
                            Text("No record found.", color = Color.Gray)
                        }
                    } else {
                        // isFavoriteServerOnly is false here, so favourite IDs only mark servers
                        // and do not narrow the results.
                        SSCountries(
                            countries = searchCountries,
                            favoriteServers = favoriteIDs,
                            isFavoriteServerOnly = false,
                            selectedServer = selectedServer,
                            onServerSelect = { connectToServer(it) },
                            searchQuery = searchText
                        )
                    }
                } else {
                    // tab bar
                    if (sections.isNotEmpty()) {
                        // The highlighted tab follows pagerState.currentPage, so it also updates
                        // when the user swipes the pager.
                        SelectServerTabBar(pagerState.currentPage,
                            tabBars = sections.map { it.name },
                            onTabClick = { index ->
                                scope.launch { pagerState.scrollToPage(index) }
                            })
                        Spacer(modifier = Modifier.height(15.w()))
                        // This branch runs only when searchText is empty, so searchQuery is always
                        // "" here.
                        SelectServerTabsBody(
                            pagerState = pagerState,
                            favoriteList = favoriteIDs,
                            groups = sections,
                            selectedServer = selectedServer,
                            onServerSelect = { connectToServer(it) },
                            searchQuery = searchText
                        )
                    }
                    // The loader shows whenever the filtered section list is empty, which includes
                    // the time before the server list arrives.
                    if (sections.isEmpty()) {
                        CopLoading(loadingText = "Fetching server list…")
                    }
                }
                Spacer(modifier = Modifier.height(50.w()))
            }
            // The app bar is declared after the Column in the same Box, so it is drawn over the
            // column's top. The 40.w() spacer keeps the search field from starting at the very
            // top.
            CopDefaultAppBar("Select Your Server") {
                scope.launch { goBack(keyboard, navController) }
            }
        }
    }
}

/** Hides the keyboard, then leaves the server list. */
private fun goBack(keyboard: SoftwareKeyboardController?, navController: NavController) {
    // keyboard is nullable because LocalSoftwareKeyboardController can provide null, and it is
    // hidden before the screen is popped.
    keyboard?.hide()
    navController.popBackStack()
}
