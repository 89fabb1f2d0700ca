// Stand-in for media3's extractor type, which the decoder extensions implement.
package c1

interface Extractor
