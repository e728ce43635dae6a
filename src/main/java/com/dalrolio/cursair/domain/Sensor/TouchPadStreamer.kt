/*
 * Declares TouchPadStreamer as a class with no constructor parameters or members.
 */
package com.dalrolio.cursair.domain.Sensor

class TouchPadStreamer
