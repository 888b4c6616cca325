/*
 * Shows a single Compose screen where a user types an 8-character code and presses a button to
 * have CryptoValidator judge it. The activity only turns on edge-to-edge drawing, applies a
 * Material theme and hosts CheckScreen. CheckScreen keeps the typed text and the verdict as
 * remembered state, calls validate on each click and picks the text to show from the returned
 * code. It calls F only on success, so that F reads the encoding validate has just stored.
 */
package com.example.pctf_ezandroid

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    CheckScreen()
                }
            }
        }
    }
}

@Composable
fun CheckScreen() {
    // remember keeps both values across recompositions; they reset if the composable leaves the
    // composition.
    var input by remember { mutableStateOf("") }
    var verdict by remember { mutableStateOf("") }
    // Resolved during composition because stringResource is composable and cannot be called inside
    // the onClick lambda.
    val success = stringResource(R.string.success_message)
    val fail = stringResource(R.string.fail_message)
    Column(
        modifier = Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(stringResource(R.string.welcome_message), style = MaterialTheme.typography.titleMedium)
        Image(painterResource(R.drawable.img02_logo), contentDescription = null, modifier = Modifier.size(72.dp))
        OutlinedTextField(
            value = input,
            onValueChange = { input = it },
            placeholder = { Text(stringResource(R.string.input_hint)) },
            singleLine = true
        )
        Button(onClick = {
            verdict = when (val code = CryptoValidator.validate(input)) {
                1 -> success + "\n" + CryptoValidator.F()
                0 -> fail
                else -> CryptoValidator.f(code, input)
            }
        }) {
            Text(stringResource(R.string.check_button))
        }
        Text(verdict)
        // The weight takes the leftover height, which pushes the signature to the bottom of the
        // column.
        Spacer(modifier = Modifier.weight(1f))
        Text(stringResource(R.string.signature), style = MaterialTheme.typography.labelSmall)
    }
}
