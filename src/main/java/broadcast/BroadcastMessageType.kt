/*
 * The kinds of content a broadcast can carry, plain text included.
 */
package broadcast

enum class BroadcastMessageType {
    Image, Animation, Voice, Video, Text, VideoNote
}
