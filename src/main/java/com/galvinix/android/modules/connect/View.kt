/*
 * Builds the main connect screen in Compose from ConnectVM flows: VPN state and the selected
 * server come from companion-level flows, traffic counters and duration from the view model
 * instance, and the current VPNState picks which button and label appear. On first composition it
 * requests notification permission on Android 13 and later and, once that permission is held,
 * generates an FCM token. Each time the selected server changes, a keyed effect sets up the view
 * model, checks Play for an app update, refreshes data and may start a connection from a pending
 * flag or from the AUTO_CONNECT preference. Every connect path first calls VpnService.prepare and,
 * when that returns an intent, goes through the system consent launcher before calling into the
 * view model. A network toast, feedback composables and an update dialog are drawn above the
 * scaffold.
 */
package com.galvinix.android.modules.connect

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight.Companion.W500
import androidx.compose.ui.text.font.FontWeight.Companion.W700
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.NetworkStatusHelper
import com.galvinix.android.R
import com.galvinix.android.enums.VPNState
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.modules.connect.widgets.ConnectButton
import com.galvinix.android.modules.connect.widgets.ConnectingButton
import com.galvinix.android.modules.connect.widgets.ConnectionInfo
import com.galvinix.android.modules.connect.widgets.ConnectionTimer
import com.galvinix.android.modules.connect.widgets.CurrentServerLocation
import com.galvinix.android.modules.connect.widgets.DisconnectButton
import com.galvinix.android.modules.feedback.ConnectionFeedback
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.services.AppContentService
import com.galvinix.android.services.FCMService
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopAppBar
import com.galvinix.android.widgets.CopAlertDialog
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.delay

/**
 * Both parameters are nullable, and vm defaults to viewModel(). The connect paths dereference
 * controller with `!!`, so they need a non-null controller and throw NullPointerException without
 * one. A null vm turns every view-model call into a no-op and hides the traffic row.
 */
@Composable
fun ConnectView(controller: NavController? = null, vm: ConnectVM? = viewModel()) {
  val context = LocalContext.current
  val vpnState = ConnectVM.vpnState.collectAsState()
  vm?.state?.collectAsState()
  val byteIn = vm?.byteIn?.collectAsState()
  val byteOut = vm?.byteOut?.collectAsState()
  val duration = vm?.duration?.collectAsState()

  var showNotificationDialog by remember { mutableStateOf(false) }
  var isUpdateAvailable by remember { mutableStateOf(false) }
  var showUpdateDialog by remember { mutableStateOf(false) }

  val manager = AppUpdateManagerFactory.create(context)

  // This is the value at the time of composition. It keys the effect below, so choosing another
  // server cancels the running effect and starts it again.
  var selectedServer = ConnectVM.selectedServer.collectAsState().value

  // Receives the result of the system VPN consent screen. Only RESULT_OK continues to the connect
  // checks; a declined consent leaves the state unchanged.
  val vpnPermissionLauncher =
      rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
          // After consent, every path continues with onConnectClickValidation. This includes the
          // pending-connect path, which calls onServerSelect when no consent is needed.
          vm?.onConnectClickValidation(context, controller!!)
        }
      }

  // Handles the runtime POST_NOTIFICATIONS request. If the user denies it, nothing further
  // happens.
  val notificationPermissionLauncher =
      rememberLauncherForActivityResult(
          contract = ActivityResultContracts.RequestPermission(),
      ) { granted ->
        if (granted) {
          FCMService().generateNewToken(context)
        }
      }

  // Remembered so that one helper lives across recompositions. With the initial value true, the
  // screen treats the device as online until the LiveData emits.
  val helper = remember { NetworkStatusHelper(context) }
  val networkStatus by helper.networkStatus.observeAsState(initial = true) // Default is true

  // Holds the AUTO_CONNECT flag that the keyed effect reads.
  val sharedPref = context.getSharedPreferences("ConfigSharedPreference", Context.MODE_PRIVATE)

  // Keyed on Unit, so it runs once when the screen enters composition and never again on
  // recomposition.
  LaunchedEffect(Unit) {
    // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, no request is made
    // and no token is generated here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // The rationale branch and the else branch launch the same request. In effect: if the
      // permission is already granted, generate the token now; otherwise ask and let the
      // launcher's callback generate it.
      when {
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED -> {
          FCMService().generateNewToken(context)
        }

        (context as? Activity)?.shouldShowRequestPermissionRationale(
            Manifest.permission.POST_NOTIFICATIONS,
        ) == true -> notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)

        else -> {
          notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
      }
    }
  }

  // Order matters here. The receiver and initialization come first, then the update check and data
  // refresh, and any connection attempt comes last.
  LaunchedEffect(key1 = selectedServer) {
    vm?.registerBroadcastReceiver(context)
    vm?.initialize(context)

    // The callback sets both flags when Play answers, so the update dialog opens only if Play
    // reports UPDATE_AVAILABLE.
    isUpdateAvailable = checkForAppUpdate(context, manager) { isUpdateAvailable = it; showUpdateDialog = it }
    // init is a nullable function property and is invoked only when set.
    vm?.init?.invoke()
    vm?.refreshAppData(context)
    // The protocol-based filtering is skipped while the VPN is CONNECTED.
    if (vpnState.value != VPNState.CONNECTED) {
      vm?.filterSectionByProtocol(context)
    }

    // A one-shot request. It is cleared before acting, so a later run of this effect, such as
    // after another server change, does not connect again.
    if (ConnectVM.connectToVPN.value) {
      ConnectVM.connectToVPN.value = false
      if (ConnectVM.selectedServer.value != null) {
        // VpnService.prepare returns null when the app already holds VPN consent, and otherwise
        // returns the intent for the system consent screen.
        var intent = VpnService.prepare(context)
        if (intent != null) {
          vpnPermissionLauncher.launch(intent)
        } else {
          vm?.onServerSelect(context, controller!!)
        }
      }
    }

    // Returns false when the key is absent.
    val isAutoConnectEnabled = sharedPref.getBoolean("AUTO_CONNECT", false)
    Log.d("ConnectView", "isAutoConnectEnabled -> $isAutoConnectEnabled")
    // This checks the composition snapshot of selectedServer. Example: with auto-connect on, a
    // server chosen and the state DISCONNECTED, a connection starts; when the state is CONNECTED
    // or any intermediate state, nothing happens.
    if (isAutoConnectEnabled && selectedServer != null) {
      when (vpnState.value) {
        VPNState.NOPROCESS,
        VPNState.DISCONNECTED,
        VPNState.AUTH_FAILED -> {
          var intent = VpnService.prepare(context)
          if (intent != null) {
            vpnPermissionLauncher.launch(intent)
          } else {
            vm?.onConnectClickValidation(context, controller!!)
          }
        }
      else -> {}
      }
    }
  }

  Scaffold(backgroundColor = Color.White) {
    Column(
        modifier = Modifier.padding(it).imePadding().fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
          Row(verticalAlignment = Alignment.Top) {
            CopAppBar(
                onMenuClick = { controller?.navigate(AppRoutes.Menu.route) },
                onPremiumClick = { controller?.navigate(AppRoutes.GoPremium.route) })
          }
          // Overlays the content column on top of the map image.
          Box(contentAlignment = Alignment.TopStart) {
            Image(
                painter = painterResource(id = R.drawable.bg_map),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Crop)
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally) {
                  Spacer(modifier = Modifier.height(w(20)))
                  Row(
                      modifier = Modifier.height(w(60)),
                      verticalAlignment = Alignment.Top) {
                        // The row keeps its fixed height whether or not the timer is shown, so the
                        // items below it stay in place when the state changes.
                        if (vpnState.value == VPNState.CONNECTED) {
                          ConnectionTimer(duration?.value?.trim().toString())
                        }
                      }
                  Spacer(modifier = Modifier.height(w(20)))
                  Row(verticalAlignment = Alignment.Top) {
                    CurrentServerLocation(
                        selectedServer,
                        onClick = {
                          Log.d("ConnectView", "selectedServer -> $selectedServer")
                          controller?.navigate(AppRoutes.SelectServer.route)
                        })
                  }
                  // Takes up the leftover height, pushing the traffic row and the button panel to
                  // the bottom of the box.
                  Spacer(modifier = Modifier.weight(1f))
                  Row(
                      modifier = Modifier.height(w(60)),
                      verticalAlignment = Alignment.Top) {
                        // byteIn and byteOut are null only when vm is null. orEmpty shows an empty
                        // string for a null counter value.
                        if (vpnState.value == VPNState.CONNECTED &&
                            byteIn != null &&
                            byteOut != null) {
                          ConnectionInfo(received = byteIn?.value.orEmpty(), sent = byteOut?.value.orEmpty())
                        }
                      }
                  Spacer(modifier = Modifier.height(w(8)))
                  // Width is capped at w(450) and height follows the 1.2 ratio. For example, a
                  // 360-unit width gives a 300-unit height before padding.
                  Column(
                      modifier =
                          Modifier.widthIn(max = w(450))
                              .aspectRatio(ratio = 1.2f)
                              .padding(horizontal = 16.dp)
                              .paint(
                                  painter = painterResource(id = R.drawable.bg_connection),
                                  contentScale = ContentScale.FillBounds),
                      verticalArrangement = Arrangement.Bottom,
                      horizontalAlignment = Alignment.CenterHorizontally) {
                        // Idle states show the connect button, intermediate states show the
                        // connecting button, and CONNECTED shows the disconnect button. Any other
                        // VPNState renders an empty panel.
                        when (vpnState.value) {
                          VPNState.NOPROCESS,
                          VPNState.DISCONNECTED,
                          VPNState.AUTH_FAILED -> {
                            // Follows the same prepare-then-consent sequence as the auto-connect
                            // path.
                            ConnectButton(
                                onClick = {
                                  var intent = VpnService.prepare(context)
                                  if (intent != null) {
                                    vpnPermissionLauncher.launch(intent)
                                  } else {
                                    vm?.onConnectClickValidation(context, controller!!)
                                  }
                                })
                            Text(
                                text = "Not Connected",
                                modifier = Modifier.padding(bottom = 10.dp),
                                fontSize = 16.sp,
                                fontWeight = W700,
                                style =
                                    TextStyle(
                                        brush =
                                            Brush.linearGradient(
                                                listOf(
                                                    Color(color = 0xff1bafb3),
                                                    Color(color = 0xff1d5379))),
                                    ),
                                fontFamily = fontPoppins)
                          }
                          VPNState.NONETWORK,
                          VPNState.VPN_GENERATE_CONFIG,
                          VPNState.RESOLVE,
                          VPNState.WAIT,
                          VPNState.AUTH,
                          VPNState.GET_CONFIG,
                          VPNState.ASSIGN_IP,
                          VPNState.RECONNECTING,
                          VPNState.CONNECTRETRY,
                          VPNState.EXITING,
                          VPNState.SHOW_LOADER -> {
                            // Tapping during an attempt calls onDisconnectClick, the same call the
                            // connected state uses.
                            ConnectingButton(onClick = { vm?.onDisconnectClick(context) })
                            Text(
                                text = "Connecting...",
                                modifier = Modifier.padding(bottom = 10.dp),
                                fontSize = 16.sp,
                                fontWeight = W700,
                                fontFamily = fontPoppins,
                                style =
                                    TextStyle(
                                        brush =
                                            Brush.linearGradient(
                                                listOf(
                                                    Color(color = 0xff1bafb3),
                                                    Color(color = 0xff1d5379)))))
                          }
                          VPNState.CONNECTED -> {
                            DisconnectButton(onClick = { vm?.onDisconnectClick(context) })
                            Text(
                                text = "Connected",
                                modifier = Modifier.padding(bottom = 10.dp),
                                fontSize = 16.sp,
                                fontWeight = W700,
                                fontFamily = fontPoppins,
                                style =
                                    TextStyle(
                                        brush =
                                            Brush.linearGradient(
                                                listOf(
                                                    Color(color = 0xff1bafb3),
                                                    Color(color = 0xff1d5379)))))
                          }
                          else -> {}
                        }
                      }
                }
          }
        }
  }

  // The intent opens this app's notification settings page, with the package name passed as
  // EXTRA_APP_PACKAGE.
  if (showNotificationDialog) {
    NotificationPermissionDialog(
        onDismiss = { showNotificationDialog = false },
        onSettingsClick = {
          val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
          intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
          context.startActivity(intent)
        })
  }
  // Drawn after the scaffold, so the toast appears above the screen content.
  NetworkStatusToast(isConnected = networkStatus)
  // The connection errors (VM.openDialog) are shown here.
  BaseUIFeedback()
  ConnectionFeedback()

  // The positive button does not clear showUpdateDialog, so the dialog is still showing when the
  // user comes back from the Play Store.
  if (showUpdateDialog) {
    CopAlertDialog(
        alertTitle = "New Update Available",
        mPositiveButtonText = "Update",
        mNegativeButtonText = "Cancel",
        onPositiveButtonClick = { AppContentService.openAppOnPlayStore(context) },
        onNegativeButtonClick = { showUpdateDialog = false })
  }
}

/**
 * Queries Play Core for the update availability of the installed app. The answer comes later, to
 * onResult; the value returned is only false.
 */
fun checkForAppUpdate(context: Context, appUpdateManager: AppUpdateManager, onResult: (Boolean) -> Unit = {}): Boolean {
  // appUpdateInfo is a Play Core Task that completes asynchronously.
  val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo

  var isUpdateAvailable = false
  Log.d("ConnectView", "INIT")
  // Only a success listener is attached. If the task fails, onResult is never called and the
  // caller's flags stay false.
  appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
    isUpdateAvailable = (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
    onResult(isUpdateAvailable)
  }

  return isUpdateAvailable
}

/**
 * Shows a banner only when connectivity changes. The value seen on first composition never shows
 * it.
 */
@Composable
fun NetworkStatusToast(isConnected: Boolean) {
  val backgroundColor = if (isConnected) Color(0xff18aeb4) else Color.Red
  val text = if (isConnected) "Internet Available" else "Internet is Unavailable"
  var visible by remember { mutableStateOf(false) }
  // Fades over 500 ms. Because the box stays composed while alpha is above 0, the fade-out
  // completes before the banner is removed.
  val alpha by
      animateFloatAsState(targetValue = if (visible) 1f else 0f, animationSpec = tween(500), label = "")

  // Track the previous network status to detect changes
  var previousNetworkStatus by remember { mutableStateOf(isConnected) }

  // Restarts on every change of isConnected, which cancels any pending 3-second delay.
  LaunchedEffect(isConnected) {
    if (previousNetworkStatus != isConnected) {
      // Example: going from online to offline shows the red banner and leaves it visible. Going
      // from offline to online shows the banner and hides it after 3 s.
      visible = true
      // Saved before the delay: a change within the 3 s cancels this run, and the next run must
      // compare against the status now shown.
      previousNetworkStatus = isConnected
      // Only the restored-connection banner hides itself. The lost-connection banner stays until
      // the status changes again.
      if (isConnected) {
        delay(3000)
        visible = false
      }
    } else {
      // If the network status has not changed, hide the toast
      visible = false
    }
  }

  // Skips composing the banner entirely once it is fully transparent.
  if (alpha > 0f) {
    Box(
        modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.Center),
        contentAlignment = Alignment.TopStart) {
          Box(
              modifier =
                  Modifier.wrapContentSize()
                      .background(
                          backgroundColor.copy(alpha = alpha), shape = RoundedCornerShape(8.dp))
                      .padding(horizontal = 16.dp, vertical = 8.dp),
              contentAlignment = Alignment.Center) {
                Text(
                    text,
                    modifier = Modifier.wrapContentSize(),
                    color = Color.White,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center)
              }
        }
  }
}

/**
 * Wraps CopAlertDialog with fixed texts. The positive button runs onSettingsClick and the negative
 * button runs onDismiss.
 */
@Composable
fun NotificationPermissionDialog(onDismiss: () -> Unit, onSettingsClick: () -> Unit) {
  CopAlertDialog(
      alertTitle = "Notification Permission Required",
      mPositiveButtonText = "Settings",
      mNegativeButtonText = "Cancel",
      fontSize = 16.sp,
      fontWeight = W500,
      onPositiveButtonClick = { onSettingsClick() },
      onNegativeButtonClick = onDismiss)
}

/**
 * The callback runs with true only when the permission is already granted. Otherwise the request
 * uses code 100, and its result goes to the activity's permission callback rather than to
 * function. The context must be an Activity, or the cast throws ClassCastException.
 */
private fun requestNotificationPermission(context: Context, function: (Boolean) -> Unit) {
  if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
      PackageManager.PERMISSION_GRANTED) {
    ActivityCompat.requestPermissions(
        context as Activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 100)
  } else {
    function(true)
  }
}
