/*
 * Holds one immutable pair of integer horizontal and vertical offsets, with value-based equality.
 */
package com.dalrolio.cursair.domain.Sensor

data class Movement(val dx: Int, val dy: Int)
