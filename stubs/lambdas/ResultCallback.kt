// Stand-in for a shrunk Kotlin lambda: kind 3 hands a tile result to its TileOverlayPigeon.
package lambdas

import plugins.TileOverlayPigeon

class ResultCallback(private val target: Any?, private val kind: Int) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        (target as TileOverlayPigeon).result = result
    }
}
