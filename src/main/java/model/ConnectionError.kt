package model

/** Why a connection failed: a code such as NO_NODE and the message shown to the user. */
data class ConnectionError(@JvmField val code: String, @JvmField val message: String)
