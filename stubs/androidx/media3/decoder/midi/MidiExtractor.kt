// Stand-in for media3's MIDI decoder extension: found by reflection.
package androidx.media3.decoder.midi

import c1.Extractor

class MidiExtractor : Extractor
