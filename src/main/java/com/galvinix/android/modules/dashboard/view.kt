/*
 * Shows the dashboard as a Scaffold with a bottom navigation bar over a nested NavHost holding
 * four tab screens. Two controllers are in play: dashboardNavController switches tabs inside this
 * screen, while the outer navController is handed to every tab so their own navigation goes to the
 * app-level graph. The shared flag DashboardVM.navigateToConnect lets other screens ask for a
 * return to the Connect tab, which the launch effect honours once and then clears.
 */
package com.galvinix.android.modules.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.galvinix.android.modules.connect.ConnectView
import com.galvinix.android.modules.my_account.MyAccountView
import com.galvinix.android.modules.settings.SettingsView
import com.galvinix.android.modules.support.SupportView
import com.galvinix.android.routes.AppRoutes

@Composable
fun DashboardView(
    navController: NavHostController,
    vm: DashboardVM = viewModel()
) {
    // Remembered across recompositions, so the tab back stack lives as long as this composable
    // stays in composition.
    val dashboardNavController = rememberNavController()
    // Read from the DashboardVM companion rather than from vm, so every caller sees the same flag.
    val navigateToConnect = DashboardVM.navigateToConnect

    // Returns to the Connect tab when another screen requested it
    LaunchedEffect("DashboardView", navigateToConnect) {
        // The keys are a constant and the flag holder itself, so the effect runs on entry and
        // again only if the holder instance changes, not when its value flips; init() runs on each
        // of those runs.
        vm.init()
        if (navigateToConnect.value) {
            navigateToConnect.value = false
            // Clearing the flag first keeps the pop from repeating on a later run. With Connect →
            // Settings on the stack, Settings is popped and Connect stays on top; saveState =
            // false drops the popped tab's state.
            dashboardNavController.popBackStack(route = AppRoutes.Connect.route, inclusive = false, saveState = false)
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            val navBackStackEntry by dashboardNavController.currentBackStackEntryAsState()
            val currentDestination = navBackStackEntry?.destination

            BottomNavigation(
                backgroundColor = Color.White
            ) {
                // A tab counts as selected when any destination in the current hierarchy matches
                // its route, so routes nested under a tab still highlight it.
                BottomNavItem.allItems.forEach { screen ->
                    val selected = currentDestination?.hierarchy
                        ?.any { it.route == screen.route } == true

                    BottomNavigationItem(
                        selected = selected,
                        onClick = {
                            dashboardNavController.navigate(screen.route) {
                                // Popping to the start destination keeps at most Connect plus one
                                // tab on the stack: from Connect → Settings, tapping Support saves
                                // and pops Settings, leaving Connect → Support.
                                popUpTo(dashboardNavController.graph.findStartDestination().id) {
                                    saveState = true
                                }
                                // Tapping the tab already shown reuses its entry, and restoreState
                                // brings back state saved when that tab was left.
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                        icon = {
                            Icon(
                                painter = painterResource(id = screen.icon),
                                contentDescription = screen.label,
                                modifier = Modifier.size(24.dp)
                            )
                        },
                        selectedContentColor = Color(0xFF18B0B4),
                        unselectedContentColor = Color(0xFF1C899B),
                        modifier = Modifier
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                            .clip(CircleShape)
                            .background(
                                color = if (currentDestination?.route == screen.route) Color(0xFFE8F7F7) else Color.Transparent,
                                shape = CircleShape
                            )
                    )
                }
            }
        },
        content = { paddingValues ->
            NavHost(
                navController = dashboardNavController,
                startDestination = AppRoutes.Connect.route,
                modifier = Modifier
                    .statusBarsPadding()
                    .navigationBarsPadding()
                    .padding(paddingValues)
            ) {
                // Each tab receives the outer navController, not dashboardNavController, and fixed
                // flags set how the shared screens behave here.
                composable(AppRoutes.Connect.route) {
                    ConnectView(navController)
                }
                composable(AppRoutes.Settings.route) {
                    SettingsView(navController, isPremiumUser = false)
                }
                composable(AppRoutes.Support.route) {
                    SupportView(navController, shouldPopBack = false)
                }
                composable(AppRoutes.MyAccount.route) {
                    MyAccountView(navController, showMenu = false)
                }
            }
        }
    )
}
