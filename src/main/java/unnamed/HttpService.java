package unnamed;

import calrarel.CalraRel;

public final class HttpService extends BaseProtocol {
  /**
   * Every instance shares the two static tables built from HttpTokens.TOKENS.
   */
  public HttpService() {
    fallback = defaultFactory;
    primary = httpFactory;
  }

  public static KeywordTable httpFactory;
  public static PrefixTrie defaultFactory;

  static {
    CalraRel.classLoaded("s");
    httpFactory = new KeywordTable("http", HttpTokens.TOKENS);
    defaultFactory = new PrefixTrie(HttpTokens.TOKENS);
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("s");
    httpFactory = new KeywordTable("http", HttpTokens.TOKENS);
    defaultFactory = new PrefixTrie(HttpTokens.TOKENS);
  }

  public static void staticSuperCleaningRoutine() {
    // After this, new instances get null tables until staticClinitSuperClone runs again.
    httpFactory = null;
    defaultFactory = null;
  }

}
