/*
 * Holds one private video row read by LegacyVideoDatabase.getPrivateVideos: its original and
 * hidden file paths, text metadata, and numeric size, time and dimension values. All twelve fields
 * are final and set once in the constructor, which rejects null for the six strings, so every
 * string getter returns a non-null value. equals and hashCode cover the same twelve fields, so two
 * instances built from identical rows are equal and hash alike, and toString prints them all.
 */
package app.migration;

import kotlin.jvm.internal.Intrinsics;

public final class MigrationPrivateVideo {
   /**
    * Taken from video_path; title, displayName and extension fall back to parts of this path when
    * their columns are null.
    */
   private final String path;
   /**
    * Path of the hidden copy; getPrivateVideos creates instances only when a file at this path
    * existed at read time.
    */
   private final String privatePath;
   private final String title;
   private final String displayName;
   private final String extension;
   /**
    * Empty string, not null, when the row stored no thumbnail.
    */
   private final String thumbnail;
   private final long lastWatchTime;
   private final long dateModified;
   private final long size;
   private final long duration;
   private final int width;
   private final int height;

   /**
    * Each checkNotNullParameter call throws for a null argument before any field is assigned;
    * numeric arguments are stored unchecked, so zero or negative values pass through.
    */
   public MigrationPrivateVideo(String videoPath, String videoPrivatePath, String videoTitle, String videoDisplayName, String videoExtension, String videoThumbnail, long lastWatchTime, long dateModified, long size, long duration, int width, int height) {
      Intrinsics.checkNotNullParameter(videoPath, "videoPath");
      Intrinsics.checkNotNullParameter(videoPrivatePath, "videoPrivatePath");
      Intrinsics.checkNotNullParameter(videoTitle, "videoTitle");
      Intrinsics.checkNotNullParameter(videoDisplayName, "videoDisplayName");
      Intrinsics.checkNotNullParameter(videoExtension, "videoExtension");
      Intrinsics.checkNotNullParameter(videoThumbnail, "videoThumbnail");
      this.path = videoPath;
      this.privatePath = videoPrivatePath;
      this.title = videoTitle;
      this.displayName = videoDisplayName;
      this.extension = videoExtension;
      this.thumbnail = videoThumbnail;
      this.lastWatchTime = lastWatchTime;
      this.dateModified = dateModified;
      this.size = size;
      this.duration = duration;
      this.width = width;
      this.height = height;
   }

   public final long getDateModified() {
      return this.dateModified;
   }

   public final String getDisplayName() {
      return this.displayName;
   }

   public final long getDuration() {
      return this.duration;
   }

   public final String getExtension() {
      return this.extension;
   }

   public final int getHeight() {
      return this.height;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof MigrationPrivateVideo)) {
         return false;
      } else {
         MigrationPrivateVideo other = (MigrationPrivateVideo)o;
         if (!Intrinsics.areEqual(this.path, other.path)) {
            return false;
         } else if (!Intrinsics.areEqual(this.privatePath, other.privatePath)) {
            return false;
         } else if (!Intrinsics.areEqual(this.title, other.title)) {
            return false;
         } else if (!Intrinsics.areEqual(this.displayName, other.displayName)) {
            return false;
         } else if (!Intrinsics.areEqual(this.extension, other.extension)) {
            return false;
         } else if (!Intrinsics.areEqual(this.thumbnail, other.thumbnail)) {
            return false;
         } else if (this.lastWatchTime != other.lastWatchTime) {
            return false;
         } else if (this.dateModified != other.dateModified) {
            return false;
         } else if (this.size != other.size) {
            return false;
         } else if (this.duration != other.duration) {
            return false;
         } else if (this.width != other.width) {
            return false;
         } else {
            return this.height == other.height;
         }
      }
   }

   public final long getLastWatchTime() {
      return this.lastWatchTime;
   }

   public final String getPath() {
      return this.path;
   }

   public final String getPrivatePath() {
      return this.privatePath;
   }

   @Override
   public int hashCode() {
      // Combines the field hashes by repeated multiply-by-31-and-add, starting from path: with
      // only the first two terms, a path hash of 2 and a privatePath hash of 3 give 2 * 31 + 3 =
      // 65, and each later field multiplies the running value by 31 again before adding its own
      // hash; int overflow wraps without error.
      int pathHash = this.path.hashCode();
      int privatePathHash = this.privatePath.hashCode();
      int titleHash = this.title.hashCode();
      int displayNameHash = this.displayName.hashCode();
      int extensionHash = this.extension.hashCode();
      int thumbnailHash = this.thumbnail.hashCode();
      // Long.hashCode XORs the upper and lower 32 bits, so values beyond the int range still
      // change the hash.
      int lastWatchTimeHash = Long.hashCode(this.lastWatchTime);
      int dateModifiedHash = Long.hashCode(this.dateModified);
      int sizeHash = Long.hashCode(this.size);
      int durationHash = Long.hashCode(this.duration);
      int widthHash = this.width;
      int heightHash = this.height;
      return heightHash + (widthHash + (durationHash + (sizeHash + (dateModifiedHash + (lastWatchTimeHash + (thumbnailHash + (extensionHash + (displayNameHash + (titleHash + (privatePathHash + pathHash * 31) * 31) * 31) * 31) * 31) * 31) * 31) * 31) * 31) * 31) * 31;
   }

   public final long getSize() {
      return this.size;
   }

   public final String getThumbnail() {
      return this.thumbnail;
   }

   public final String getTitle() {
      return this.title;
   }

   public final int getWidth() {
      return this.width;
   }

   @Override
   public String toString() {
      // Copies the fields into locals and appends each one after its label, in declaration order,
      // inside parentheses.
      String videoPath = this.path;
      String videoPrivatePath = this.privatePath;
      String videoTitle = this.title;
      String videoDisplayName = this.displayName;
      String videoExtension = this.extension;
      String videoThumbnail = this.thumbnail;
      long videoLastWatchTime = this.lastWatchTime;
      long videoDateModified = this.dateModified;
      long videoSize = this.size;
      long videoDuration = this.duration;
      int videoWidth = this.width;
      int videoHeight = this.height;
      StringBuilder builder = new StringBuilder();
      builder.append("MigrationPrivateVideo(videoPath=");
      builder.append(videoPath);
      builder.append(", videoPrivatePath=");
      builder.append(videoPrivatePath);
      builder.append(", videoTitle=");
      builder.append(videoTitle);
      builder.append(", videoDisplayName=");
      builder.append(videoDisplayName);
      builder.append(", videoExtension=");
      builder.append(videoExtension);
      builder.append(", videoThumbnail=");
      builder.append(videoThumbnail);
      builder.append(", videoLastWatchTime=");
      builder.append(videoLastWatchTime);
      builder.append(", videoDataModified=");
      builder.append(videoDateModified);
      builder.append(", videoSize=");
      builder.append(videoSize);
      builder.append(", videoDuration=");
      builder.append(videoDuration);
      builder.append(", videoWidth=");
      builder.append(videoWidth);
      builder.append(", videoHeight=");
      builder.append(videoHeight);
      builder.append(')');
      return builder.toString();
   }
}
