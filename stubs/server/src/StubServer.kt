package com.galvinix.stub

fun main() {}
