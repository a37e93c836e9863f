/*
 * Holds one progression season's fields and compares seasons by value. equals and toString both
 * render seasonParams through getSeasonParams, so parameter maps are compared by their text form;
 * jsonString takes no part in equals, hashCode or toString.
 */
package com.lanravo.progression;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Object representation of a progression season
 */
public class Season {
    public String id = null;
    public Date startTime = null;
    public Date endTime = null;
    public String seasonName = null;
    public String description = null;
    public boolean isActive = false;
    public HashMap<String, String> seasonParams = null;
    public int seasonIndex = 0;
    public String jsonString = null;

    /**
     * Renders the map as text, e.g. {"a":"1"} becomes "{a = 1; }"; a null map and an empty map
     * both become "{}", so equals treats them alike. Entries follow the HashMap's iteration order.
     */
    private String getSeasonParams(HashMap<String, String> seasonParams) {
        if (seasonParams == null) return "{}";

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        for (Map.Entry<String, String> entry : seasonParams.entrySet()) {
            stringBuilder.append(entry.getKey()).append(" = ").append(entry.getValue()).append("; ");
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Season.class != o.getClass()) {
            return false;
        }
        Season season = (Season) o;
        return Objects.equals(this.id, season.id) &&
                Objects.equals(this.startTime, season.startTime) &&
                Objects.equals(this.endTime, season.endTime) &&
                Objects.equals(this.seasonName, season.seasonName) &&
                Objects.equals(this.description, season.description) &&
                Objects.equals(this.isActive, season.isActive) &&
                Objects.equals(getSeasonParams(this.seasonParams), season.getSeasonParams(season.seasonParams)) &&
                Objects.equals(this.seasonIndex, season.seasonIndex);
    }

    @Override
    public int hashCode() {
        // Hashes the map itself rather than its text; an empty HashMap and a null field both
        // contribute 0, so seasons that equals matches through "{}" still hash alike.
        return Objects.hash(id, startTime, endTime, seasonName, description, isActive, seasonParams, seasonIndex);
    }

    @Override
    public String toString() {
        // The format string ends with a newline, so consecutive seasons print on separate lines.
        return String.format("Season id: %s, startTime: %s, endTime: %s, name: %s, description: %s, isActive: %s, index: %s, params: %s;\n",
                id, startTime, endTime, seasonName, description, isActive, seasonIndex, getSeasonParams(seasonParams));
    }
}
