package com.renvodex.te2.core.model

/**
 * The place (venue) the user module works for.
 */
class Place
