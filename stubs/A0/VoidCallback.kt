// Stand-in for AndroidX's callback type that has no abstract member.
package A0

interface VoidCallback
