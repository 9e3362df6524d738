/*
 * Something that supplies its routes as a list of path, method and handler bundles.
 */
package api

interface RoutesFeature {
    fun routes(): List<RouteWrapper>
}
