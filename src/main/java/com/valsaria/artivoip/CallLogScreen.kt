/*
 * Shows each logged call in a scrolling list, inset from the system bars, with the number shown
 * above its time.
 */
package com.valsaria.artivoip

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun CallLogScreen(callList: List<Pair<String, String>>) {
    LazyColumn(modifier = Modifier.fillMaxSize().systemBarsPadding()) {
        // Each pair is destructured as (number, time), so callers must put the number first.
        items(callList) { (number, time) ->
            Text(text = number)
            Text(text = time)
        }
    }
}
