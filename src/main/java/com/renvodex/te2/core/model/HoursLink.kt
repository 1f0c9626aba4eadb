package com.renvodex.te2.core.model

/**
 * The park hours and directions page.
 */
class HoursLink : Link()
