package com.lanravo.progression;

/**
 * Namespaces under which progression data keys are stored and requested.
 */
public enum ProgressionNamespace {
  /**
   * The enum names are compared as strings by the manager; renaming a constant changes which
   * requests match it.
   */
  DefaultPlayerData,
  PlayerData,
  InGameItems;


}
