/*
 * Sealed Parcelable base type, so every variant can travel in an Android Bundle and be matched
 * exhaustively in when.
 */
package com.renvodex.te2.core.model

import android.os.Parcelable

sealed class VQManagementDialogConfig : Parcelable
