/*
 * Holds a fixed table of strings common in HTTP traffic: request methods, header names with their
 * colon and space, browser and OS names, URL pieces, weekday and month fragments, MIME types and
 * status lines. TOKENS is built when the class loads, and staticClinitSuperClone replaces it with
 * a newly built array of the same entries. staticSuperCleaningRoutine leaves it untouched.
 */
package unnamed;

import calrarel.CalraRel;

public final class HttpTokens {
  static {
    CalraRel.classLoaded("bg");
  }

  public static String[] TOKENS = { Settings.emptyToken, "GET ", "HEAD ", "POST ", "CONNECT ", "HTTP/1.1", "HTTP/1.0", "Accept: */*\r\n", "Accept: ", "Accept-Language: en", "Accept-Language: ", "Accept-Encoding: gzip, deflate", "Accept-Encoding: ", "Accept-Charset: ", "Accept-Ranges: ", "Authorization: ", "Age: ", "Expires: ", "ETag: ", "Expect: ", "User-Agent: Mozilla/", "User-Agent: ", "Host: ", "Server: ", "Set-Cookie: ", "Proxy-Connection: ", "Proxy-Authorization: ", "Pragma: ", "Cookie: ", "Content-Length: ", "Content-Type: ", "Content-Location: ", "Connection: ", "Cache-Control: ", "From: ", "Date: ", "Vary: ", "If-Match: ", "If-Modified-Since: ", "If-None-Match: ", "If-Range: ", "If-Unmodified-Since: ", "Last-Modified: ", "Max-Forwards: ", "Range: ", "Referer: ", "X-Cache: ", "X-Cache: MISS from relay.example\r\n", "Apache", "Unix", "Windows", "Microsoft", "Safari", "(Unix)", "(Linux)", "Macintosh", "PPC Mac OS X", "AppleWebKit", "Linux", "MSIE", "Opera", "Symbian OS", "SonyEricsson", ".NET", "http://www.", "http://", "www.", ".com/", ".com", ".org/", ".org", ".net/", ".net", "GMT", "Mon, ", "Tue, ", "Wed, ", "Thu, ", "Fri, ", "Sat, ", "Sun, ", " Jan ", " Feb ", " Mar ", " Apr ", " May ", " Jun ", " Jul ", " Aug ", " Sep ", " Oct ", " Nov ", " Dec ", "2004", "2005", "image/gif", "image/jpeg", "image/pjpeg", "image/png", "image/", "text/html", "text/", "application/", "msword", "x-shockwave-flash", "*/*", "negotiate", "accept", "compatible", "gzip", "deflate", "bytes", "200 OK", "304 Not Modified", "302 Moved Temporarily", "from", "keep-alive", "Keep-Alive", "close", "no-cache", "charset", "PHP", "iso-8859-1", "windows", "utf-8", "\r\n" };

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("bg");
    // Repeats the initializer's list entry for entry, so both lists must be edited together;
    // Settings.emptyToken is read again at call time.
    TOKENS = new String[] { Settings.emptyToken, "GET ", "HEAD ", "POST ", "CONNECT ", "HTTP/1.1", "HTTP/1.0", "Accept: */*\r\n", "Accept: ", "Accept-Language: en", "Accept-Language: ", "Accept-Encoding: gzip, deflate", "Accept-Encoding: ", "Accept-Charset: ", "Accept-Ranges: ", "Authorization: ", "Age: ", "Expires: ", "ETag: ", "Expect: ", "User-Agent: Mozilla/", "User-Agent: ", "Host: ", "Server: ", "Set-Cookie: ", "Proxy-Connection: ", "Proxy-Authorization: ", "Pragma: ", "Cookie: ", "Content-Length: ", "Content-Type: ", "Content-Location: ", "Connection: ", "Cache-Control: ", "From: ", "Date: ", "Vary: ", "If-Match: ", "If-Modified-Since: ", "If-None-Match: ", "If-Range: ", "If-Unmodified-Since: ", "Last-Modified: ", "Max-Forwards: ", "Range: ", "Referer: ", "X-Cache: ", "X-Cache: MISS from relay.example\r\n", "Apache", "Unix", "Windows", "Microsoft", "Safari", "(Unix)", "(Linux)", "Macintosh", "PPC Mac OS X", "AppleWebKit", "Linux", "MSIE", "Opera", "Symbian OS", "SonyEricsson", ".NET", "http://www.", "http://", "www.", ".com/", ".com", ".org/", ".org", ".net/", ".net", "GMT", "Mon, ", "Tue, ", "Wed, ", "Thu, ", "Fri, ", "Sat, ", "Sun, ", " Jan ", " Feb ", " Mar ", " Apr ", " May ", " Jun ", " Jul ", " Aug ", " Sep ", " Oct ", " Nov ", " Dec ", "2004", "2005", "image/gif", "image/jpeg", "image/pjpeg", "image/png", "image/", "text/html", "text/", "application/", "msword", "x-shockwave-flash", "*/*", "negotiate", "accept", "compatible", "gzip", "deflate", "bytes", "200 OK", "304 Not Modified", "302 Moved Temporarily", "from", "keep-alive", "Keep-Alive", "close", "no-cache", "charset", "PHP", "iso-8859-1", "windows", "utf-8", "\r\n" };
  }

  public static void staticSuperCleaningRoutine() {
  }
}
