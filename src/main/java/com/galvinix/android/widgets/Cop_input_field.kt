/*
 * Draws a text input inside a fixed-height bordered box, styled from theme values. The caller owns
 * the text: each edit goes out through onValueChange and appears only once the caller passes it
 * back as value. maxLines picks single-line or multi-line mode, and a placeholder shows while the
 * value is empty.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.color222E3A
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * Stateless: if the caller does not update value from onValueChange, typed characters never
 * appear; height sizes both the box and the inner field.
 */
@Composable
fun CopInputWithBorder(
    value: String = "",
    placeholder: String = "",
    maxLines: Int = 1,
    height: Dp = 100.dp,
    keyboardType: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit
){
    // The outer Box draws the 1.dp rectangular border and pins the field to the top-start corner,
    // so multi-line text grows downward from the top.
    Box(
        modifier
        = Modifier
            .fillMaxWidth()
            .height(height)
            .border(1.dp, Color(0x1A37541A), shape = RectangleShape),
        contentAlignment = Alignment.TopStart
    ){

        // The field takes the box's full height with its own padding, so text is inset from the
        // border.
        androidx.compose.foundation.text.BasicTextField(

            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(height = height)
                .padding (vertical = w(10))
                .padding (horizontal = w(20)),





            readOnly = false,
            textStyle = TextStyle.Default.copy(
                color = textColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            ),
            keyboardOptions = KeyboardOptions(

                keyboardType = keyboardType
            ),


            singleLine = if (maxLines > 1) {
                // Example: maxLines = 3 gives singleLine false, allowing newlines; 1, 0 or
                // negative gives true.
                false
            }else{
                true
            },
            maxLines = maxLines,
            cursorBrush = SolidColor(color222E3A),

            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart

                ){
                    // Placeholder uses half-alpha text colour and lighter weight, sharing the Box
                    // with the real text.
                    if(value.isEmpty())
                        Text(
                            text = placeholder,

                            color = textColor.copy(alpha = 0.5f),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.W400,
                            fontFamily = fontPoppins
                        )
                    // Called after the placeholder, so the editable text and cursor render on top
                    // of it.
                    innerTextField()





                }
            }

            )


    }


}
