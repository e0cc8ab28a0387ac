// Stand-in for the YouTube Android Player API, which no registry serves: the stand-in player never
// fails, so no result is ever given.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
