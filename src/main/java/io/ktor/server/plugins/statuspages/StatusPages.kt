/*
 * Defines the StatusPages application plugin, combining its configuration class with
 * StatusPagesPluginSetup.
 */
package io.ktor.server.plugins.statuspages

import io.ktor.server.application.createApplicationPlugin

/**
 * The constructor reference is the factory that supplies a StatusPagesConfig when the plugin is
 * installed.
 */
val StatusPages = createApplicationPlugin("StatusPages", ::StatusPagesConfig, StatusPagesPluginSetup)
