/*
 * Top-level compile-time string constants hold HTTP header names and the JSON media type value for
 * request headers.
 */
package fr.elnobex.neoness.data.network.http

const val HEADER_VALUE_TYPE_APPLICATION_JSON = "application/json"

const val HEADER_KEY_AUTHORIZATION = "Authorization"
const val HEADER_KEY_ACCEPT = "Accept"
const val HEADER_KEY_X_NEO_INSTALLATION_ID = "X-NEO-Installation-Id"
const val HEADER_KEY_X_PROFILING = "X-Has-Profiling"
