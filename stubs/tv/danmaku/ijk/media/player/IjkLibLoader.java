/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player), which no registry serves.
 * The stand-in hands on to android.media.MediaPlayer and has no native libraries to load.
 */
package tv.danmaku.ijk.media.player;

/**
 * The type of IjkMediaPlayer.loadLibrariesOnce's argument (a native library loader); the
 * stand-in loads nothing, so it has no members.
 */
public interface IjkLibLoader {
}
