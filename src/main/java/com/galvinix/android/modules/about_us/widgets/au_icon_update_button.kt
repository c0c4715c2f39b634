/*
 * Draws the app icon next to a column that holds an update button, which appears only once an
 * update check reports an available update. On first composition a launched effect passes a Play
 * Core update manager to checkForAppUpdate and writes the callback's result into remembered state.
 * When that state changes to true, the column recomposes and shows UpdateButton. Tapping the
 * button asks AppContentService to open the app's store page.
 */
package com.galvinix.android.modules.about_us.widgets

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galvinix.android.R
import com.galvinix.android.models.CopAppContent
import com.galvinix.android.modules.connect.checkForAppUpdate
import com.galvinix.android.services.AppContentService
import com.galvinix.android.ui.theme.color178A9E
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.utils.w
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

@Composable
fun AUIconUpdateButton(appContent: CopAppContent){
  // Starts false, so the button stays hidden until the check reports true.
  var updateAvailable = remember {
    mutableStateOf(false)
  }

  val context = LocalContext.current
  // The check uses the manager captured when the effect first launches.
  val appUpdateManager = AppUpdateManagerFactory.create(context)
  // With a constant key the check runs once per entry into composition, not on each recomposition.
  LaunchedEffect("update"){
    Log.d("UPDATE_ABOUT_US", "update")
   // Writing the callback value into the state triggers recomposition, so a true result makes the
   // button appear below.
   checkForAppUpdate(context,appUpdateManager) { updateAvailable.value = it }
  }
  Row(modifier = Modifier,horizontalArrangement= Arrangement.Start, verticalAlignment = Alignment.Top
   ){
    Image(
     painter = painterResource(id = R.drawable.ic_cop_vpn_icon),
      contentDescription = null)
    Spacer(modifier = Modifier.width(w(11)))
    Column(modifier =Modifier,
     verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start) {
     /* update button
     it will show and only show if update is available
    */
     if(updateAvailable.value){
     UpdateButton()
     }
    }
   }

}

/**
 * Rounded, bordered label; the clip comes before clickable so the touch ripple stays inside the
 * same corner radius the border uses.
 */
@Composable
private fun UpdateButton() {
  val context = LocalContext.current
  Box(
   modifier = Modifier
    .clip(RoundedCornerShape(w(15)))
    .clickable {
     // Runs only from a tap on a button that exists after a positive update check.
     AppContentService.openAppOnPlayStore(context)
    }
    .border(
     w(1),
     color178A9E,
     RoundedCornerShape(w(15))
    )
    .padding(
     start = w(13),
     end = w(13),
     top = w(3),
     bottom = w(1)
    ),
   contentAlignment = Alignment.Center
  ) {
   Text(
    text = "Update",
    color = color178A9E,
    fontSize = 12.sp,
    fontWeight = FontWeight.W500,
    fontFamily = fontPoppins
   )
  }
 }
