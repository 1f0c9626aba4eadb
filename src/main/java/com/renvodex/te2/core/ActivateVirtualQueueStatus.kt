/*
 * Three singleton outcomes of a sealed class, so a when over the status can cover every case
 * without an else branch.
 */
package com.renvodex.te2.core

/**
 * How activating virtual-queue entitlements went.
 */
sealed class ActivateVirtualQueueStatus

object SuccessfulActivation : ActivateVirtualQueueStatus()

object PartialActivation : ActivateVirtualQueueStatus()

object FailedActivation : ActivateVirtualQueueStatus()
