package com.renvodex.te2.core

/**
 * How an activation of virtual queue sessions ended: all, some or none activated.
 */
sealed class ActivateVirtualQueueStatus

object SuccessfulActivation : ActivateVirtualQueueStatus()

object PartialActivation : ActivateVirtualQueueStatus()

object FailedActivation : ActivateVirtualQueueStatus()
