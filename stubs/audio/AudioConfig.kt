// Stand-in for media3's audio configuration, handed to a MediaTarget.
package audio

class AudioConfig
