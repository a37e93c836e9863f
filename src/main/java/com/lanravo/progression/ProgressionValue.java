package com.lanravo.progression;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

/**
 * Object representation of a progression data item retrieved from the Lanravo server
 */
public class ProgressionValue {

  /**
   * The raw-string representation of the stored item.
   */
  @SerializedName("developer_value")
  public String value = null;

  /**
   * Time at which the item was last updated
   */
  @SerializedName("date_updated")
  public Date dateUpdated = null;

  /**
   * Defines the type of the item being stored.
   */
  @SerializedName("developer_value_type")
  public String valueType = null;

  /**
   * Display name of the item.
   */
  @SerializedName("display_name")
  public String displayName = null;

  /**
   * Metadata attached to the item.
   */
  @SerializedName("meta")
  public ProgressionMetadata meta = null;

  /**
   * Timestamp for when this object was cached locally
   */
  @SerializedName("date_cached")
  public Date dateCached = null;

  /**
   * dateCached is left out of equals and hashCode, so a value re-cached at another time still
   * compares equal to the one fetched from the server.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class match rather than instanceof, so subclasses never equal a ProgressionValue.
    if (o == null || ProgressionValue.class != o.getClass()) {
      return false;
    }
    ProgressionValue progressionValue = (ProgressionValue) o;
    return Objects.equals(this.value, progressionValue.value) &&
        Objects.equals(this.dateUpdated, progressionValue.dateUpdated) &&
        Objects.equals(this.valueType, progressionValue.valueType) &&
        Objects.equals(this.displayName, progressionValue.displayName) &&
        Objects.equals(this.meta, progressionValue.meta);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, dateUpdated, valueType, displayName, meta);
  }
}
