// Stand-in for the vendor queueing SDK (com.solleto.queueing): only the members the app calls.
package com.solleto.queueing.dto

enum class QueueingAddonType {
    ONESHOT, ULTIMATE, FASTTRACK, VIRTUALQUEUE
}
