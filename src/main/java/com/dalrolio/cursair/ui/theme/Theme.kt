/*
 * Builds the app's Material theme from two colour schemes and a Poppins type scale. Both schemes
 * use AccentColor as primary. CursairTheme picks a scheme from the system dark setting each time
 * it composes.
 */
package com.dalrolio.cursair.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * onSurface reuses LightOnBg, so text looks the same on surfaces and on the background; DarkColors
 * does the same with DarkOnBg.
 */
private val LightColors = lightColorScheme(
    primary = AccentColor,
    secondary = LightSecondary,
    background = LightBackground,
    surface = LightSurface,
    onBackground = LightOnBg,
    onSurface = LightOnBg,
)

private val DarkColors = darkColorScheme(
    primary = AccentColor,
    secondary = DarkSecondary,
    background = DarkBackground,
    surface = DarkSurface,
    onBackground = DarkOnBg,
    onSurface = DarkOnBg,
)

/**
 * Material's type scale, every style set in Poppins.
 */
private val CursairTypography = Typography().run {
    // Starts from Material's default Typography and copies each of its fifteen styles, so sizes,
    // weights and spacing stay the defaults and only the family changes.
    Typography(
        displayLarge = displayLarge.copy(fontFamily = Poppins),
        displayMedium = displayMedium.copy(fontFamily = Poppins),
        displaySmall = displaySmall.copy(fontFamily = Poppins),
        headlineLarge = headlineLarge.copy(fontFamily = Poppins),
        headlineMedium = headlineMedium.copy(fontFamily = Poppins),
        headlineSmall = headlineSmall.copy(fontFamily = Poppins),
        titleLarge = titleLarge.copy(fontFamily = Poppins),
        titleMedium = titleMedium.copy(fontFamily = Poppins),
        titleSmall = titleSmall.copy(fontFamily = Poppins),
        bodyLarge = bodyLarge.copy(fontFamily = Poppins),
        bodyMedium = bodyMedium.copy(fontFamily = Poppins),
        bodySmall = bodySmall.copy(fontFamily = Poppins),
        labelLarge = labelLarge.copy(fontFamily = Poppins),
        labelMedium = labelMedium.copy(fontFamily = Poppins),
        labelSmall = labelSmall.copy(fontFamily = Poppins),
    )
}

@Composable
fun CursairTheme(content: @Composable () -> Unit) {
    // The schemes and the typography are top-level values built once. Only the dark-mode check
    // runs on each composition.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        typography = CursairTypography,
        content = content,
    )
}
