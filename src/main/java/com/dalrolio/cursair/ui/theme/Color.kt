/*
 * Defines the app's palette as light and dark pairs for background, surface, text on background
 * and secondary tones, plus one accent shared by both.
 */
package com.dalrolio.cursair.ui.theme

import androidx.compose.ui.graphics.Color

val LightBackground = Color(0xFFF0F0F0)
val DarkBackground = Color(0xFF1A1A1A)

val LightSurface = Color(0xFFFFFFFF)
val DarkSurface = Color(0xFF2D2D2D)

val LightOnBg = Color(0xFF3C3C3C)
val DarkOnBg = Color(0xFFEDE0D4)

val LightSecondary = Color(0xFF7A7A7A)
val DarkSecondary = Color(0xFFB3B3B3)

val AccentColor = Color(0xFFFF6600)
