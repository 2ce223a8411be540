/*
 * Holds the path and last watch time of one video row read by
 * LegacyVideoDatabase.getMigrationVideos, which also uses the path as the map key. Both fields are
 * final, and equals, hashCode and toString are built from both.
 */
package app.migration;

import kotlin.jvm.internal.Intrinsics;

public final class MigrationVideo {
   private final String path;
   private final long lastWatchTime;

   /**
    * Rejects a null path; the time is stored as given.
    */
   public MigrationVideo(String videoPath, long lastWatchTime) {
      Intrinsics.checkNotNullParameter(videoPath, "videoPath");
      this.path = videoPath;
      this.lastWatchTime = lastWatchTime;
   }

   public final long getLastWatchTime() {
      return this.lastWatchTime;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof MigrationVideo)) {
         return false;
      } else {
         MigrationVideo other = (MigrationVideo)o;
         if (!Intrinsics.areEqual(this.path, other.path)) {
            return false;
         } else {
            return this.lastWatchTime == other.lastWatchTime;
         }
      }
   }

   @Override
   public int hashCode() {
      // Example: a path whose hash is 97 and a lastWatchTime of 5 give 97 * 31 + 5 = 3012.
      int pathHash = this.path.hashCode();
      return Long.hashCode(this.lastWatchTime) + pathHash * 31;
   }

   @Override
   public String toString() {
      String videoPath = this.path;
      long videoLastWatchTime = this.lastWatchTime;
      StringBuilder builder = new StringBuilder();
      builder.append("MigrationVideo(videoPath=");
      builder.append(videoPath);
      builder.append(", lastWatchTime=");
      builder.append(videoLastWatchTime);
      builder.append(')');
      return builder.toString();
   }
}
