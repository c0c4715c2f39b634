package com.galvinix.android.modules.go_premium.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvinix.android.R
import com.galvinix.android.models.AppProduct
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor

@Composable
fun GPPlans(
    products: List<AppProduct>,
    product: AppProduct?,
    onPurchasesProduct: (AppProduct) -> Unit,
) {
    var selected by remember {
        // Computed once per composition, because remember has no keys, so a later change to
        // products does not reset it. The first entry with is_recommended == 1 wins, otherwise the
        // first product. An empty products list throws NoSuchElementException here, so callers
        // must pass at least one product.
        mutableStateOf(products.firstOrNull { it.is_recommended == 1 } ?: products.first())
    }

    // While a current product is known, every recomposition moves the highlight back to the entry
    // with the same Play Store id. If no entry matches, the previous selection stays.
    if (product != null) {
        selected = products.firstOrNull {
            // Matched by store id rather than by object, so a product instance fetched elsewhere
            // still lines up with its entry in products.
            it.google_playstore_product_id == product?.google_playstore_product_id
        } ?: selected
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        products.forEach { plan ->
            PlanCard(plan, product, plan == selected) {
                // The local selection is set before the callback runs, so the card highlights even
                // if the callback triggers navigation or a purchase flow.
                selected = it
                onPurchasesProduct(it)
            }
        }
    }
}

@Composable
@Preview
fun BuildPlanPreview() {
    // The remaining fields keep their defaults, so the preview also shows whatever the default
    // regular_price and description hold.
    val product = AppProduct()
    product.title = "Sample Product"
    product.discounted_price = "19.99"
    product.discount_tag_label = "Save 25%"

    PlanCard(product, null, false) {
    }
}


/**
 * Displays a plan card UI component.
 * @param product The object containing product details.
 * @param selected Whether the card is selected or not (default is false).
 */
@Composable
fun PlanCard(
    product: AppProduct,
    currentproduct: AppProduct?,
    selected: Boolean = false,
    onClick: (AppProduct) -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(bottom = 16.dp),
        shape = RoundedCornerShape(16.dp),
        elevation = 4.dp,
        content = {
            Column(
                modifier = Modifier
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = if (selected) listOf(
                                Color(0xFF1BAFB3),
                                Color(0xFF1D5379)
                            ) else listOf(Color.White, Color.White)
                        )
                    )
                    .clickable {
                        // Tapping the card of the plan the user already has does nothing. This is
                        // the same id check the button uses, so both tap targets behave alike.
                        if (product.google_playstore_product_id != currentproduct?.google_playstore_product_id)
                            onClick(product) },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        content = {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The flag is an integer, and only the value 1 counts as
                                // recommended.
                                val isRecommended = product.is_recommended == 1
                                if (isRecommended) {
                                    Image(
                                        painter = painterResource(id = R.drawable.ic_recomended_star_18),
                                        contentDescription = "Drawable Image",
                                        modifier = Modifier.size(24.dp)
                                    )
                                    Spacer(modifier = Modifier.width(3.dp))
                                }
                                Text(
                                    text = product.title,
                                    fontSize = if (isRecommended) 16.sp else 20.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = fontPoppins,
                                    style = TextStyle(
                                        brush = Brush.linearGradient(
                                            colors = if (selected) listOf(
                                                Color.White,
                                                Color.White
                                            ) else listOf(Color(0xFF1BAFB3), Color(0xFF1D5379))
                                        )
                                    )
                                )
                            }
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Bottom
                            ) {
                                Text(
                                    text = "$${product.discounted_price}",
                                    color = if (selected) Color.White else textColor,
                                    fontSize = 30.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = fontPoppins
                                )
                                // The regular price is struck through and sits beside the
                                // discounted price as the pre-discount reference.
                                Text(
                                    text = "$${product.regular_price}",
                                    color = if (selected) Color.White else textColor,
                                    textDecoration = TextDecoration.LineThrough,
                                    modifier = Modifier
                                        .padding(start = 12.dp, bottom = 12.dp),
                                    fontFamily = fontPoppins
                                )
                            }
                            Text(
                                text = product.description,
                                color = if (selected) Color.White else textColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                                fontFamily = fontPoppins
                            )
                        }
                    )

                    Box(
                        modifier = Modifier
                            .wrapContentWidth()
                            .wrapContentHeight()
                            .padding(top = 16.dp, bottom = 16.dp)
                            .clip(
                                RoundedCornerShape(
                                    topStart = 42.dp,
                                    topEnd = 0.dp,
                                    bottomEnd = 0.dp,
                                    bottomStart = 42.dp
                                )
                            )
                            .background(Color(0xFFF2F9F9)),
                        contentAlignment = Alignment.TopStart
                    ) {
                        TextWithBoldPercentage(product.discount_tag_label)
                    }
                }

                val buttonColors = ButtonDefaults.buttonColors(
                    backgroundColor = if(selected) {
                        // A translucent white lets the selected card's teal gradient show through
                        // the button.
                        Color(0xFFF8F9FB).copy(alpha = 0.2f)
                    } else {
                        Color(0xFF48A9B5)
                    },
                    contentColor = Color.White
                )

                Button(
                    onClick = { if (product.google_playstore_product_id != currentproduct?.google_playstore_product_id) {
                        onClick(product) }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp, bottom = 16.dp), // Add margins
                    elevation = null,
                    colors = buttonColors,
                ) {
                    Text(
                        text = if (product.google_playstore_product_id == currentproduct?.google_playstore_product_id) {
                            "Current plan"
                        } else {
                            "Select plan"
                        },
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    )
}

@Composable
fun TextWithBoldPercentage(text: String) {
    val styledText = buildAnnotatedString {
        // Regular expression to find percentages in the text
        val percentageRegex = "\\d+%".toRegex()
        // Marks the end of the text already appended. Each loop pass fills the gap from here up to
        // the next match.
        var lastIndex = 0

        // Iterate over each match of the regex
        for (matchResult in percentageRegex.findAll(text)) {
            val percentage = matchResult.value
            val startIndex = matchResult.range.first
            // IntRange.last is inclusive, so one is added to get the exclusive end that substring
            // expects.
            val endIndex = matchResult.range.last + 1

            // Append text up to the percentage
            withStyle(style = SpanStyle(fontWeight = FontWeight.Medium)) {
                // Example: "Save 25% now" gives "Save " in medium, "25%" in bold and " now" in
                // medium. Only whole-number percentages match, so for "12.5%" the "12." is medium
                // and only "5%" is bold.
                append(text.substring(lastIndex, startIndex))
            }

            // Append the percentage with bold style
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                append(percentage)
            }

            lastIndex = endIndex
        }

        // Append the remaining text after the last percentage
        withStyle(style = SpanStyle(fontWeight = FontWeight.Medium)) {
            // Always appended, even when empty. With no match, or with empty input, the whole text
            // ends up as a single medium span.
            append(text.substring(lastIndex, text.length))
        }
    }

    Text(
        text = styledText,
        fontSize = 14.sp,
        fontFamily = fontPoppins,
        style = TextStyle(
            brush = Brush.linearGradient(
                listOf(
                    Color(0xFF1BAFB3),
                    Color(0xFF1D5379)
                )
            )
        ),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
    )
}
