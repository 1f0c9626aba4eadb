package com.renvodex.te2.core.auth.model

/**
 * The body of a token request to the identity service.
 */
class TE2AuthRequest : AuthRequest()
