package com.lanravo.util;

import dagger.internal.Factory;

/**
 * XmlParseHelper has a no-argument @Inject constructor, so one shared factory instance serves every caller;
 * each get() builds a new instance, and scoping is left to the provider that wraps it.
 */
public final class XmlParseHelper_Factory implements Factory<XmlParseHelper> {
  private static final XmlParseHelper_Factory INSTANCE = new XmlParseHelper_Factory();

  @Override
  public XmlParseHelper get() {
    return new XmlParseHelper();
  }

  public static XmlParseHelper_Factory create() {
    return INSTANCE;
  }

  public static XmlParseHelper newXmlParseHelper() {
    return new XmlParseHelper();
  }
}
