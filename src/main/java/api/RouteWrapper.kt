/*
 * Holds one route's path, HTTP method and the Ktor block that builds its handler.
 */
package api

import io.ktor.http.HttpMethod
import io.ktor.server.routing.Route

class RouteWrapper(val routePath: String, val httpMethod: HttpMethod, val routeHandle: Route.() -> Unit)
