/*
 * HTTP protocol handler. Its shared keyword table and prefix trie are both built from
 * HttpTokens.TOKENS at class load, and each instance assigns the table to primary and the trie to
 * fallback.
 */
package unnamed;

import calrarel.CalraRel;

public final class HttpService extends BaseProtocol {
  public HttpService() {
    fallback = prefixes;
    primary = keywords;
  }

  public static KeywordTable keywords;
  public static PrefixTrie prefixes;

  static {
    CalraRel.classLoaded("s");
    keywords = new KeywordTable("http", HttpTokens.TOKENS);
    prefixes = new PrefixTrie(HttpTokens.TOKENS);
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("s");
    keywords = new KeywordTable("http", HttpTokens.TOKENS);
    prefixes = new PrefixTrie(HttpTokens.TOKENS);
  }

  public static void staticSuperCleaningRoutine() {
    keywords = null;
    prefixes = null;
  }

}
