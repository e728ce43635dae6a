/*
 * Holds the text, button label and progress value for one onboarding card.
 */
package com.dalrolio.cursair.presentation.onboarding

data class CardData(
    val title: String,
    val description: String,
    val buttonText: String,
    val progress: Float
)
