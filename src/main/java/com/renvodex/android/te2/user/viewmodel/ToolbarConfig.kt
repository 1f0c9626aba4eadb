package com.renvodex.android.te2.user.viewmodel

/**
 * The title and back button a user module screen puts in its toolbar.
 */
class ToolbarConfig(val title: CharSequence?, val showBackButton: Boolean)
