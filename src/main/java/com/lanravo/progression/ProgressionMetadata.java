package com.lanravo.progression;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * Object holding information about the meta field on a ProgressionValue
 */
public class ProgressionMetadata {

  /**
   * IDs of the games associated with this Progression Value.
   */
  @SerializedName("game_ids")
  public List<String> gameIds = null;

  /**
   * Equality depends only on gameIds, so two metadata objects with the same IDs in the same order
   * are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison keeps subclasses from comparing equal, which keeps equals symmetric.
    if (o == null || ProgressionMetadata.class != o.getClass()) {
      return false;
    }
    ProgressionMetadata metadata = (ProgressionMetadata) o;
    return Objects.equals(this.gameIds, metadata.gameIds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(gameIds);
  }
}
