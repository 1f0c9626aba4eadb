/*
 * Declares an empty class with no properties, methods or explicit constructors.
 */
package com.solleto.accessopay.dto

class `AccessoPayInitRequestData$$ExternalSyntheticBackport0`
