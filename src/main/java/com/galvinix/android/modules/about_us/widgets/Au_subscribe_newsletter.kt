/*
 * Draws a newsletter signup block: a heading, then a bordered row that joins an email text field
 * to a Subscribe button. The widget keeps no state of its own. The caller owns the email text,
 * receives each edit through onValueChange and decides what Subscribe does. The field and button
 * widths together fix the row's width, and borders stay at 1.dp.
 */
package com.galvinix.android.modules.about_us.widgets

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvinix.android.ui.theme.color222E3A
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * The field shows email exactly as passed, so onValueChange must feed the new text back into email
 * or typing shows nothing. Keystrokes are not checked here. KeyboardType.Email only picks the
 * keyboard layout, and singleLine keeps long addresses on one line that scrolls sideways within
 * the 180.w() text area.
 */
@Composable
fun AUSubscribeNewsletter(email:String,onSubscribe:()->Unit,onValueChange:(String)->Unit) {
    // Children stack from the top and align left, so the heading starts at the same left edge as
    // the bordered row.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The heading uses 13.sp W500 Poppins, the same style as the button label.
        Text(
            text = "Subscribe to Latest Offer",
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins
        )
        Spacer(modifier = Modifier.height(10.w()))
        // The row has no width, so it wraps its children: 220.w() field plus 105.w() button gives
        // 325.w(). Its height matches the button so the two borders line up.
        Row (
            modifier = Modifier
                .height(54.5.w())
                .border(
                    width = 1.dp,
                    color = Color(0xFF1A3754).copy(alpha = 0.4f),
                    RectangleShape
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            // Width comes before padding, so the 20.w() on each side is taken out of the 220.w(),
            // leaving 180.w() for text.
            BasicTextField(
                modifier = Modifier
                    .width(220.w())
                    .padding(horizontal = 20.w()),
                value = email,
                onValueChange = onValueChange,
                textStyle = TextStyle.Default.copy(
                    color = textColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = fontPoppins
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                cursorBrush = SolidColor(color222E3A),
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.TopStart) {
                        // The placeholder shows only while email is empty and disappears on the
                        // first character.
                        if (email.isEmpty()) {
                            // The hint uses the same 15.sp Poppins size as the input but at W400.
                            // Both sit at TopStart, so the hint lies where the first typed
                            // character will appear.
                            Text(
                                text = "Enter your email",
                                color = textColor.copy(alpha = 0.5f), // Semi-transparent placeholder color
                                fontSize = 15.sp,
                                fontWeight = FontWeight.W400,
                                fontFamily = fontPoppins
                            )
                        }
                        // The input itself is drawn only where innerTextField is called, so this
                        // call must stay.
                        innerTextField() // The actual input field
                    }
                }
            )
            // onSubscribe gets no argument and runs even when email is empty; the caller reads and
            // checks the text itself.
            Box(
                modifier = Modifier
                    .clickable { onSubscribe() }
                    .height(54.5.w())
                    .width(105.w())
                    .border(
                        width = 1.dp,
                        color = Color(0xFF1A3754).copy(alpha = 0.4f),
                        RectangleShape
                    ),
                contentAlignment = Alignment.Center
            ){
                // This label is the button's only content. The box's own border draws the line
                // between field and button, and its top, bottom and right edges fall on the row's
                // border. Because clickable sits on the sized box, the whole 105.w() by 54.5.w()
                // area takes the tap, not just the text.
                Text(
                    text = "Subscribe",
                    color = textColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = fontPoppins
                )
            }
        }
    }
}
