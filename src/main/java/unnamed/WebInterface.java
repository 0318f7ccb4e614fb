/*
 * Serves an HTML configuration interface from inside the proxy. handleRequest takes the raw
 * request text, skips anything not aimed at the configuration host, and returns a whole HTTP/1.0
 * response (header, blank line, body), or null. Pages join static template buffers with parts
 * built per request: statistics are written over blank placeholders in a fixed template, port
 * mappings come from the shared Vector of Account objects, and settings come from Settings. Query
 * commands such as "?a;" and "?d;" change the mappings or Settings and save them through
 * SettingsStore.saveAccounts, but only when the Referer header points back at the configuration
 * host. Two static routines reset the static state: one rebuilds every template and marks the
 * offsets as not yet computed, and the other zeroes the offsets and drops two templates.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import calrarel.CalraRel;

/**
 * Each instance holds the mapping list and the traffic counters passed to its constructor.
 * responseHeader and responseBody are instance fields that every handleRequest call overwrites, so
 * calls that run at the same time on one instance would share them.
 */
public final class WebInterface
{      
    static {
        // Runs once when the class is initialized; staticClinitSuperClone repeats the same call
        // with the same argument when it rebuilds the static state.
        CalraRel.classLoaded("x");
    }

    /**
     * Once set, every later request for the configuration host gets the shutdown page before its
     * request line is even parsed. Nothing in this class clears it again.
     */
    boolean shutdownRequested = false;
    /**
     * -1 means "not yet computed". buildStatsPage fills all ten offsets on its first call, but it
     * tests only inCompressedOffset, so all ten must be reset together or stale positions will be
     * reused.
     */
    static int                  inCompressedOffset = -1;
    static int                  outCompressedOffset = -1;
    static int                  totalCompressedOffset = -1;
    static int                  inUncompressedOffset = -1;
    static int                  outUncompressedOffset = -1;
    static int                  totalUncompressedOffset = -1;
    static int                  inRatioOffset = -1;
    static int                  outRatioOffset = -1;
    static int                  totalRatioOffset = -1;
    /**
     * Set to the index of "open tunnels:" plus 14, which is the 13-character label plus one blank,
     * so the value starts one blank after the colon.
     */
    static int                  openTunnelsOffset = -1;
    /**
     * Each run of blanks after a label is a fixed-width placeholder that writeAt overwrites in
     * place. The runs must match the search strings in buildStatsPage exactly and keep the order
     * in, out, total; if a written value is longer than the blanks left, it runs over the "<br>"
     * markup that follows.
     */
    static String               statsPageTemplate =
                                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"" +
                                "\"http://www.w3.org/TR/html4/loose.dtd\">" +
                                "<html><head><title>proxyclient.example Web Interface</title></head><body>" +
                                "<a href=\"http://relay-config.example/\" title=\"refresh stat\">statistics (refresh)</a>&nbsp;|&nbsp;" +
                                "<a href=\"/map.html/\" title=\"port mapping\">port mapping</a>&nbsp;|&nbsp;" +
                                "<a href=\"/web.html/\" title=\"web\">web</a>&nbsp;|&nbsp;" +
                                "<a href=\"/about.html/\" title=\"about\">about</a><br>" +
                                "<tt>" +
                                "<b>in</b><br>" +
                                "..compressed:               <br>" +
                                "uncompressed:               <br>" +
                                "compr. ratio:     <br>" +
                                "<b>out</b><br>" +
                                "..compressed:               <br>" +
                                "uncompressed:               <br>" +
                                "compr. ratio:     <br>" +
                                "<b>total</b><br>" +
                                "..compressed:               <br>" +
                                "uncompressed:               <br>" +
                                "</tt>" +
                                "compr. ratio:     <br>" +
                                "open tunnels:    <br>" +
                                "<br>" +
                                "<a href=\"/shutdown.html/\" title=\"shutdown\">shutdown</a>" +
                                "</body></html>";
    
    /**
     * Holds the body built by the latest handleRequest call, so its length can go into the
     * Content-length header.
     */
    StringBuffer                responseBody = null;
    /**
     * The latest header; handleRequest appends the blank line and the body to this same buffer and
     * returns it.
     */
    StringBuffer                responseHeader = null;
    
    /**
     * Built once at class initialization with SocketListener.VERSION. buildAboutPage appends it
     * into a new buffer each time, so the template itself is never changed.
     */
    static StringBuffer         aboutPageTemplate = new StringBuffer(          
                                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"" +
                                "\"http://www.w3.org/TR/html4/loose.dtd\">" +
                                "<html><head>" +
                                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">" +
                                "<title>proxyclient.example Web Interface - about</title></head><body>" +
                                "<a href=\"http://relay-config.example/\" title=\"refresh stat\">statistics (refresh)</a>&nbsp;|&nbsp;" +
                                "<a href=\"/map.html/\" title=\"port mapping\">port mapping</a>&nbsp;|&nbsp;" +
                                "<a href=\"/web.html/\" title=\"Web\">web</a>&nbsp;|&nbsp;" +
                                "about<br><br>" +
                                "proxyclient.example client Version: " + SocketListener.VERSION + "&nbsp;" +
                                "<a href=\"http://www.proxyclient.example/\">" + "www.proxyclient.example" + "</a>");
    
    /**
     * The catch block in handleRequest places the escaped exception message after this head and
     * closes it with pageFooter.
     */
    static StringBuffer         errorPageHead = new StringBuffer(          
                                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"" +
                                "\"http://www.w3.org/TR/html4/loose.dtd\">" +
                                "<html><head>" +
                                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">" +
                                "<title>proxyclient.example Web Interface - error</title></head><body>");

    static StringBuffer         pageFooter = new StringBuffer("</body></html>");

    /**
     * Ends inside an open select element; buildMapPage inserts the option list from
     * buildMappingOptions between this head and mapPageTail. The embedded filldata script splits
     * an option value shaped "server;localport;remoteport|ssl" into the form fields, and it hides
     * or disables the SSL control when the server is 127.0.0.1. Its parsing must therefore stay in
     * step with the values that buildMappingOptions writes.
     */
    static StringBuffer         mapPageHead = new StringBuffer(          
                                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"" +
                                "\"http://www.w3.org/TR/html4/loose.dtd\">" +
                                "<html><head>" +
                                "<title>proxyclient.example Web Interface - port mapping</title>" +
                                "<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">" +
                                "<META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\">" +
                                "</head>" +
                                "<script type=\"text/javascript\">\r\n" +
                                "<!--\r\n" +
                                "var type = \"IE\";\r\n" +
                                "BrowserSniffer();\r\n" +
                                "function BrowserSniffer() {\r\n" +
                                "if (navigator.userAgent.indexOf(\"Opera\")!=-1 && document.getElementById) type=\"OP\";\r\n" +  //check for Opera first
                                "else if (document.all) type=\"IE\";\r\n" +  //check for IE
                                "else if (document.layers) type=\"NN\";\r\n" +  //check for NS
                                "else if (!document.all && document.getElementById) type=\"MO\";}\r\n" +  //check for Mozilla
                                "function ShowLayer(id, action){\r\n" +  //show or hide Layer function for all three DOM DHTML models
                                "if (type==\"IE\") eval(\"document.all.\" + id + \".style.visibility='\" + action + \"'\");\r\n" +
                                "if (type==\"NN\") eval(\"document.\" + id + \".visibility='\" + action + \"'\");\r\n" +
                                "if (type==\"MO\" || type==\"OP\") eval(\"document.getElementById('\" + id + \"').style.visibility='\" + action + \"'\");}\r\n" +
                                "function filldata(form){\r\n" +
                                "var str = form.selectlist.options[form.selectlist.selectedIndex].value;\r\n" +
                                "var pos = str.indexOf(\";\");\r\n" +
                                "form.server.value = str.substr(0, pos);\r\n" +
                                "form.localport.value = str.substr(pos + 1, str.indexOf(\";\", pos + 1) - pos - 1);\r\n" +
                                "form.remoteport.value = str.substring(str.lastIndexOf(\";\") + 1, str.indexOf(\"|\"));\r\n" +
                                "form.usessl.checked = (str.substr(str.indexOf(\"|\") + 1, 1)==0)?0:1;\r\n" +
                                "if(navigator.userAgent.indexOf(\"Symbian\")!=-1)\r\n" +
                                "{form.usessl.disabled = (form.server.value==\"127.0.0.1\")?true:false;\r\n" +
                                "}else\r\n" +
                                "{ShowLayer('ssl1', (form.server.value==\"127.0.0.1\")?'hidden':'visible');\r\n}" +
                                "}" +
                                "//-->" +
                                "</script>\r\n" +
                                "<body onLoad=\"document.formname.selectlist.selectedIndex=0\">" +
                                "<a href=\"http://relay-config.example/\" title=\"refresh stat\">statistics (refresh)</a>&nbsp;|&nbsp;" +
                                "port mapping&nbsp;|&nbsp;" +
                                "<a href=\"/web.html/\" title=\"Web\">web</a>&nbsp;|&nbsp;" +
                                "<a href=\"/about.html/\" title=\"about\">about</a><br><br>" +
                                "<table><tr><td align=\"center\" valign=\"top\">\r\n" +
                                "<form name=formname>\r\n" +
                                "<select size=\"5\" name=\"selectlist\" " +
                                "onchange=\"filldata(this.form);\">\r\n");
                                //mapping options
    
    static StringBuffer         mapPageTail = new StringBuffer(
                               "\r\n</select><br>" +
                               "<table><tr><td>Server:</td><td><input name=server maxlength=50>" +
                               "<br></td></tr><tr><td>Local Port: </td><td><input name=localport maxlength=5>" +
                               "<br></td></tr><tr><td>Remote Port: </td><td><input name=remoteport maxlength=5>" +
                               "<br></td></tr><tr id=\"ssl1\"><td>Use SSL:</td><td><input type=checkbox name=usessl>" +
                               "<br></td></tr><tr><td><input type=button value=Delete OnClick=\"location = '/map.html/?d;' + " +
                               "selectlist.selectedIndex;\"></td><td><input type=button value=Apply OnClick=\"location = '" +
                               "/map.html/?a;' + selectlist.selectedIndex + ';' + server.value + ';' + localport.value + ';' +" +
                               " remoteport.value + '|' + ((usessl.checked==false)?0:1).toString();\"></td></tr></table>" +
                               "</form></td></tr></table></body></html>");
    
    /**
     * Opens the form and table that buildSettingsForm fills with rows; webPageTail closes them.
     */
    static StringBuffer         webPageHead = new StringBuffer(          
                                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"" +
                                "\"http://www.w3.org/TR/html4/loose.dtd\">" +
                                "<html><head>" +
                                "<title>proxyclient.example Web Interface - port mapping</title><META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\"><META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\">" +
                                "</head><body>" +
                                "<a href=\"http://relay-config.example/\" title=\"refresh stat\">statistics (refresh)</a>&nbsp;|&nbsp;" +
                                "<a href=\"/map.html/\" title=\"port mapping\">port mapping</a>&nbsp;|&nbsp;" +
                                "web&nbsp;|&nbsp;" +
                                "<a href=\"/about.html/\" title=\"about\">about</a><br>" +
                                "<br>\r\n<form name=formname>\r\n" +
                                "<br><table>");
    
    /**
     * The Apply button sends "/web.html/?a;" followed by the JPEG text and the selectedIndex of
     * both lists, not the option values. For the GIF list the index equals the value, because the
     * options run 0 to 3 in order; updateWebSettings maps the memory index back to a number.
     */
    static StringBuffer         webPageTail = new StringBuffer(  
                                "<td><input type=button value=Apply OnClick=\"location = '" +
                                "/web.html/?a;' + pictqual.value + ';' + " +
                                "selectlist.selectedIndex + ';' + selectlistmem.selectedIndex;\">" +
                                "</td></tr></table>" +
                                "</form></body></html>");
    
    /**
     * Has no dynamic part, so handleRequest uses its length directly as the Content-length.
     */
    static StringBuffer         shutdownPage = new StringBuffer(          
                                "<html><head>" +
                                "<title>proxyclient.example</title>" +
                                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1251\">" +
                                "</head>" +
                                "<body><pre><TT>bye...</TT></pre>" +
                                "</BODY></HTML>");
    /**
     * Read by buildStatsPage and passed to Account.start, so mappings that are started or
     * restarted here report into the same counters shown on the statistics page.
     */
    public TrafficStats tunnelStats = null;
    
    /**
     * Rebuilt on every request, so the form always shows the current Settings values; it returns
     * only table rows, which sit between webPageHead and webPageTail.
     */
    private static StringBuffer buildSettingsForm(){
        String tmps = "<tr><td>JPEG Quality, %: </td><td><input name=pictqual value=" + Settings.getJpegQuality() +
                                " maxlength=5><br></td></tr>";
        // Marks as SELECTED the option whose value equals getGifQuality(); if the value is outside
        // 0 to 3, nothing is marked and the browser shows the first option.
        tmps += "<tr><td>GIF Quality:</td>" +
                              "<td><select size=\"1\" name=\"selectlist\">" + 
                              "<option value=0 " + ((Settings.getGifQuality()==0)?"SELECTED":"") + ">Original" +
                              "<option value=1 " + ((Settings.getGifQuality()==1)?"SELECTED":"") + ">Good" +
                              "<option value=2 " + ((Settings.getGifQuality()==2)?"SELECTED":"") + ">Medium" +
                              "<option value=3 " + ((Settings.getGifQuality()==3)?"SELECTED":"") + ">Low" +
                              "</select></td></tr>";
        // The thresholds around 8 mirror updateWebSettings, which stores 64, 8 or 1 for indexes 0,
        // 1 and 2. For example, a stored 64 selects option 0, and applying index 0 writes 64 back.
        tmps += "<tr><td>Memory usage : </td>" +
                              "<td><select size=\"1\" name=\"selectlistmem\">" + 
                              "<option value=0 " + ((Settings.getMemoryUsage() > 8)?"SELECTED":"") + ">Hight" +
                              "<option value=1 " + ((Settings.getMemoryUsage() == 8)?"SELECTED":"") + ">Medium" +
                              "<option value=2 " + ((Settings.getMemoryUsage() < 8)?"SELECTED":"") + ">Low" +
                              "</select></td></tr>";
        tmps += "<tr><td>(more memory, better compression)</td></tr>";
        return new StringBuffer(tmps);
    }
    /**
     * Shows Settings.proxyPort as the proxy address to configure, plus a TUN field. Its Apply
     * button requests "/about.html/?a;<value>;", and the trailing semicolon is the second
     * delimiter that updateAboutSettings requires.
     */
    private static StringBuffer buildAboutBody(){
        // The TUN value is escaped because it is placed inside a quoted value attribute;
        // String.valueOf turns a null into the text "null" instead of failing.
        String tmps = "<br>" +
                              "Please set the following proxy settings for the connection you wish to use:" +
                              " <u>127.0.0.1 port " + Settings.proxyPort + "</u>.<br>" +
                              "Please refer to your system help or to " +
                              "proxyclient.example" +
                              " " +
                              "<a href=\"http://www.proxyclient.example/support.html\" title=\"\">" + "support" + "</a>" +
                              " page on how to change proxy settings." +
                              "<form name=formname>" +
                              "<table>" +
                              "<tr><td>" + "TUN:" + "</td>" +
                              "<td><input name=tun value=\"" + escapeHtml(String.valueOf(Settings.getTun())) + "\"" +
                              " maxlength=16></td>" +
                              "<td><input type=button value=Apply OnClick=\"location = '" +
                              "/about.html/" + "?a;' + tun.value + ';" + "';\"></td></tr>" +
                              "</table>" +
                              "</form>" +
                              "<br>" +
                              "<a href=\"http://www.proxyclient.example/termsofuse.html\">" + "terms of use" + "</a>" +
                              "</body></html>";
        
        return new StringBuffer(tmps);
    }
    /**
     * Every header line ends with CRLF, but the blank line that ends the header does not; each
     * caller appends "\r\n" before the body. contentsLength is the character count of the body,
     * and Connection: close tells the client that no further request follows on this connection.
     */
    private static StringBuffer buildHttpHeader(int contentsLength){
        return new StringBuffer(  
                                "HTTP/1.0 200\r\n" + 
                                "Content-length: " + contentsLength + "\r\n" +
                                "Content-type: text/html\r\n" + 
                                "Pragma: no-cache\r\nCache-Control: no-cache\r\nExpires: 0\r\n" + 
                                "Connection: close\r\nProxy-Connection: close\r\n");        
    }

    // encodes characters that have a meaning in HTML markup
    private static String escapeHtml(String s){
        // Builds the result one character at a time and escapes exactly five characters; for
        // example, a"<b becomes a&quot;&lt;b. A null argument throws, which is why callers wrap
        // values in String.valueOf first.
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++){
            char c = s.charAt(i);
            switch (c){
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    // overwrites the blank placeholder at offset with data
    private static void writeAt(StringBuffer sb, int offset, String data){
        // setCharAt replaces characters without shifting the rest, so the buffer length never
        // changes. Writing "70%" at offset 200 sets positions 200 to 202; data running past the
        // end of the buffer throws StringIndexOutOfBoundsException.
        int dataLen = data.length();
        for (int counter = 0; counter < dataLen; counter++) sb.setCharAt(counter + offset, data.charAt(counter));
    }
        
    /**
     * Option 0 is the "New Entry" row whose value ";;|0" empties the form, and that index 0 means
     * "add" to addOrUpdateMapping. Option i is mappings element i-1, which is why both handlers
     * subtract 1. Each value is "server;local;remote|ssl|jpeg"; filldata reads only the first
     * character after the first '|', so the JPEG part is ignored there.
     */
    private StringBuffer buildMappingOptions(){
        StringBuffer optionsBuffer = new StringBuffer("\r\n<option value=\";;|0\">\r\n" +
            "--" + "New Entry" + "--" + "\r\n");
        // With a null list, only the New Entry option is produced.
        if (mappings != null){
            Enumeration regenum = mappings.elements();
            while (regenum.hasMoreElements()){
                Account acc = (Account)regenum.nextElement();
                optionsBuffer.append("<option value=\"");
                optionsBuffer.append(escapeHtml(String.valueOf(acc.server)));
                optionsBuffer.append(";");
                optionsBuffer.append(escapeHtml(String.valueOf(acc.localPort)));
                optionsBuffer.append(";");
                optionsBuffer.append(escapeHtml(String.valueOf(acc.remotePort)));
                optionsBuffer.append("|");
                optionsBuffer.append(acc.useSsl?1:0);
                optionsBuffer.append("|");
                optionsBuffer.append(Settings.getJpegQuality());
                optionsBuffer.append("\">\r\n");
                // An account is labelled "inactive:" when it has no thread or when its thread has
                // ended; otherwise only the server name is shown.
                if (acc.thread == null){
                    optionsBuffer.append("inactive:");
                } else {
                    if (!acc.thread.isAlive()){
                        optionsBuffer.append("inactive:");
                    };
                };
                
                optionsBuffer.append(escapeHtml(String.valueOf(acc.server)));
                optionsBuffer.append("\r\n");
            };
        };
        return optionsBuffer;
    };

    /**
     * Copies the template and writes ten values over its placeholders. The page therefore always
     * has the template's length, however large the counters are.
     */
    private StringBuffer buildStatsPage(){
        String aLongLine = statsPageTemplate;
        StringBuffer sb;
        // Runs only on the first call, because the offsets are static and shared by all instances.
        // Each search starts past the previous field, so the identical placeholders are found one
        // after another: the second search begins at inCompressedOffset + 15, beyond the first run
        // of blanks.
        if (inCompressedOffset == -1){
            String searchFor = ":               <br>";
            String searchFor1 = ":     <br>";
            // Adding 2 skips the colon and one blank, so the value starts one blank after the
            // label.
            inCompressedOffset = aLongLine.indexOf(searchFor) + 2;
            inUncompressedOffset = aLongLine.indexOf(searchFor, inCompressedOffset + 15) + 2;
            inRatioOffset = aLongLine.indexOf(searchFor1, inUncompressedOffset + 15) + 2;
            outCompressedOffset = aLongLine.indexOf(searchFor, inRatioOffset) + 2;
            outUncompressedOffset = aLongLine.indexOf(searchFor, outCompressedOffset + 15) + 2;
            outRatioOffset = aLongLine.indexOf(searchFor1, outUncompressedOffset + 15) + 2;
            totalCompressedOffset = aLongLine.indexOf(searchFor, outRatioOffset) + 2;
            totalUncompressedOffset = aLongLine.indexOf(searchFor, totalCompressedOffset + 15) + 2;
            totalRatioOffset = aLongLine.indexOf(searchFor1, totalUncompressedOffset + 15) + 2;
            // The open-tunnel count is found by its label text rather than by the blank pattern,
            // because its run of blanks differs from both search strings.
            openTunnelsOffset = aLongLine.indexOf("open tunnels:") + 14;
        }

        // The in row pairs the read count (compressed) with getTotalOut (uncompressed); the out
        // row pairs the write count with getTotalIn.
        long inUncompressed = tunnelStats.getTotalOut();
        long readLen, writeLen;
        readLen = tunnelStats.getReadCount();
        writeLen = tunnelStats.getWriteCount();
        long outUncompressed = tunnelStats.getTotalIn();
            
        long inRatio;
        // The zero check avoids division by zero. Otherwise the ratio is the percentage saved,
        // using integer division: read 300 of 1000 gives 100 - 30000/1000 = 70, and read 333 gives
        // 100 - 33 = 67. A compressed count above the uncompressed one gives a negative value,
        // such as -20 for 1200 of 1000.
        if(inUncompressed == 0){
            inRatio = 0;
        }
        else {
            inRatio = 100 - 100 * readLen / inUncompressed;
        };
            
        long outRatio;
        if(outUncompressed == 0){
            outRatio = 0;
        }
        else {
            // Same formula for the out direction, guarded by outUncompressed; write 500 of 2000
            // gives 100 - 25 = 75.
            outRatio = 100 - 100 * writeLen / outUncompressed;
        };
            
        long totalRatio;
        // Only the in figure is tested here. With in 1000, out 1000, read 300 and write 500, the
        // result is 100 - 80000/2000 = 60.
        if(inUncompressed == 0){
            totalRatio = 0;
        }
        else{
            totalRatio = 100 - 100 * ( writeLen + readLen ) / (inUncompressed + outUncompressed);
        };

        // The copy keeps statsPageTemplate unchanged for later calls. The offsets computed above
        // index into this copy, which has identical contents.
        writeAt(sb = new StringBuffer(aLongLine), inCompressedOffset, Settings.formatAmount(readLen) + Settings.amountUnit(readLen));                        
        writeAt(sb, outCompressedOffset, Settings.formatAmount(writeLen) + Settings.amountUnit(writeLen));
        writeAt(sb, totalCompressedOffset, Settings.formatAmount(readLen + writeLen) + Settings.amountUnit(readLen + writeLen));
        writeAt(sb, inUncompressedOffset, Settings.formatAmount(inUncompressed) + Settings.amountUnit(inUncompressed));
        writeAt(sb, outUncompressedOffset, Settings.formatAmount(outUncompressed) + Settings.amountUnit(outUncompressed));
        writeAt(sb, totalUncompressedOffset, Settings.formatAmount(inUncompressed + outUncompressed) + Settings.amountUnit(inUncompressed + outUncompressed));
        writeAt(sb, inRatioOffset, inRatio + "%");
        writeAt(sb, outRatioOffset, outRatio + "%");
        writeAt(sb, totalRatioOffset, totalRatio + "%");
        // Concatenating with "" turns whatever getState returns into text; it must fit the short
        // blank run after "open tunnels:".
        writeAt(sb, openTunnelsOffset, "" + tunnelStats.getState());

        return sb;
    }

    /**
     * Built per request, so the list reflects the current mappings, including ones just added or
     * removed by the same request.
     */
    private StringBuffer buildMapPage(){
        StringBuffer sb = new StringBuffer();
        sb.append(mapPageHead);
        sb.append(buildMappingOptions());
        sb.append(mapPageTail);
        return sb;
    }
    
    /**
     * Combines the fixed head and tail with the settings rows read from Settings at this moment.
     */
    private StringBuffer buildWebPage(){
        StringBuffer sb = new StringBuffer();
        sb.append(webPageHead);
        sb.append(buildSettingsForm());
        sb.append(webPageTail);
        return sb;
    }

    /**
     * Static because it reads only static templates and Settings, with no instance state.
     */
    private static StringBuffer buildAboutPage(){
        StringBuffer sb = new StringBuffer();
        sb.append(aboutPageTemplate);
        sb.append(buildAboutBody());
        return sb;
    }

    /**
     * For "/map.html/?d;3", regNum is "3" and mappings element 2 is stopped, removed and saved.
     * Text that is not a number is ignored, and so are indexes 0 (New Entry) and 1 (the first
     * mapping), so the first mapping cannot be deleted here.
     */
    private void removeMapping(String req) throws IOException, RecordStoreException{
        String regNum = req.substring(req.indexOf(";") + 1, req.length());
        int regNumber = 0;
        try{
            regNumber = Integer.parseInt(regNum);
        }
        catch(NumberFormatException ex){
            return;
        };
        if (regNumber == 0){
            return;
        }
        if (regNumber == 1){
            return;
        }
        // An index past the end makes elementAt throw ArrayIndexOutOfBoundsException, which
        // handleRequest turns into the error page; the null check only catches null elements
        // stored in the Vector.
        Account acc = (Account)mappings.elementAt(regNumber - 1);
        if (acc == null){
            return;
        }
        // The account is stopped before it leaves the list, and the list is saved only after the
        // removal.
        acc.stop();
        mappings.removeElement(acc);
        SettingsStore.saveAccounts(mappings);
    }

    /**
     * Each pass finds the first match in the buffer, cuts the buffer there, appends the
     * replacement and then the rest of the original base. increment records how much shorter the
     * buffer has become than base, so positions line up: "a%20b%20c" becomes "a b%20c" (pos 1,
     * increment 2), then the second match at pos 3 takes base from 3+3+2=8, giving "a b c".
     */
    private static String replaceAll(String base, String what, String replaceWith){
        StringBuffer sb = new StringBuffer(base);
        int increment = 0;
        while (sb.toString().indexOf(what) != -1) {
            int pos = sb.toString().indexOf(what);
            sb.setLength(pos);
            sb.append(replaceWith);
            sb.append(base.substring(pos + what.length() + increment));
            increment += what.length() - replaceWith.length();
        };
        return sb.toString();
    }
    
    /**
     * Expects "/map.html/?a;<index>;<server>;<local>;<remote>|<ssl>". For example,
     * "/map.html/?a;0;host;8080;80|1" yields index 0, server "host", ports "8080" and "80", and
     * ssl "1". A missing delimiter, a non-numeric index or an empty server or port makes the call
     * do nothing.
     */
    private void addOrUpdateMapping(String req) throws IOException, RecordStoreException{
        int pos1 = req.indexOf(";");
        int pos2 = req.indexOf(";", pos1 + 1);
        int pos3 = req.indexOf(";", pos2 + 1);
        int pos4 = req.indexOf(";", pos3 + 1);
        int pos5 = req.indexOf("|", pos4 + 1);

        // indexOf returns -1 when a delimiter is missing, and each later search depends on the one
        // before it, so any negative position means the request is incomplete.
        if (pos1 < 0 || pos2 < 0 || pos3 < 0 || pos4 < 0 || pos5 < 0){
            return;
        }

        String regNum = req.substring(pos1 + 1, pos2);
        int regNumber = 0;
        try{
            regNumber = Integer.parseInt(regNum);
        }
        catch(NumberFormatException ex){
            return;
        };        
        String server = req.substring(pos2 + 1, pos3).trim();
        String localPort = req.substring(pos3 + 1, pos4).trim();
        // The remote port ends at the first '|' anywhere in the request, while the SSL flag is
        // taken after pos5.
        String remotePort = req.substring(pos4 + 1, req.indexOf("|")).trim();
        String ssl = req.substring(pos5 + 1, req.length()).trim();
        if (server.trim().length() == 0 || localPort.trim().length() == 0 || remotePort.trim().length() == 0){
            return;
        }
        // The browser sends spaces typed into the server field as %20 in the location, so they are
        // turned back into spaces here.
        server = replaceAll(server, "%20", " ");
        
        // Index 0 is the New Entry row: the account is added to the list only if it starts; if
        // start throws, nothing is added or saved.
        if (regNumber == 0){
            Account acc = new Account(localPort, server, remotePort, ssl.equals("1"));
            try{
                acc.start(tunnelStats);
            }
            catch (IOException ex){
                return;
            }
            mappings.addElement(acc);
        } else {
            // Other indexes update the existing account at index-1 and restart it, using the
            // shared tunnelStats.
            Account acc = (Account)mappings.elementAt(regNumber - 1);
            if (acc == null){
                return;
            }
            // The entry at index 1 keeps its server and always has SSL off, matching the SSL
            // control that filldata hides or disables for 127.0.0.1.
            if (regNumber != 1){
                acc.server = server;
            }
            acc.localPort = localPort;
            acc.remotePort = remotePort;
            if (regNumber == 1){
                acc.useSsl = false;
            } else {
                acc.useSsl = ssl.equals("1");
            }
            try{
                acc.start(tunnelStats);
            }
            catch(IOException ex){
                // After a failed restart the new values stay on the account in memory, but the
                // list is not saved.
                ex.printStackTrace();
                return;
            }
        }
        
        // Reached only after a successful add or restart, so a failure never saves the list.
        SettingsStore.saveAccounts(mappings);
    }
    
    /**
     * For "/web.html/?a;75;1;0", this sets JPEG "75" and GIF "1", and memory index 0 becomes "64".
     * Errors from the setters or from saving reach handleRequest, which shows them on the error
     * page.
     */
    private void updateWebSettings(String req) throws IOException{
        int pos1 = req.indexOf(";");
        int pos2 = req.indexOf(";", pos1 + 1);
        int pos3 = req.indexOf(";", pos2 + 1);

        if (pos1 < 0 || pos2 < 0 || pos3 < 0){
            return;
        }

        String regQual = req.substring(pos1 + 1, pos2).trim();
        String gifQual = req.substring(pos2 + 1, pos3).trim();
        String memUsage = req.substring(pos3 + 1, req.length()).trim();
        try {
            Settings.setJpegQuality(regQual);
            Settings.setGifQuality(gifQual);
            // Turns the select index back into a memory value: "2" gives "1", "1" gives "8", and
            // anything else gives "64", which matches the thresholds in buildSettingsForm.
            Settings.setMemoryUsage( ( memUsage.equals("2") ? "1" : (memUsage.equals("1")? "8" : "64") ) );
            // Settings are saved through the same call that saves the mapping list.
            SettingsStore.saveAccounts(mappings);
        } catch (Exception ex){
            throw ex;
        }
    }
    
    /**
     * "/about.html/?a;abc;" yields tun "abc"; without the trailing semicolon, pos2 is -1 and the
     * request is ignored.
     */
    private void updateAboutSettings(String req) throws IOException{
        int pos1 = req.indexOf(";");
        int pos2 = req.indexOf(";", pos1 + 1);

        if (pos1 < 0 || pos2 < 0){
            return;
        }

        String tun = req.substring(pos1 + 1, pos2).trim();
        try{
            // Saves only when setTun returns true.
            if (Settings.setTun(tun)){
                 SettingsStore.saveAccounts(mappings);        
            }
        }
        catch(Exception ex){
            throw ex;
        }
    }
    
    /**
     * Returns a full response text, or null when the request is null, does not contain the
     * configuration host name anywhere, is not a GET, or matches no page.
     */
    final StringBuffer handleRequest(String proxyRequest){
        String reqForUs;
        if (proxyRequest == null) return null;
        if (proxyRequest.indexOf("relay-config.example") == -1){
            return null;
        }
        // Checked before the request line is parsed, so after a shutdown every page of the
        // interface answers with the shutdown page.
        if (shutdownRequested){
            responseHeader = buildHttpHeader(shutdownPage.length());
            return responseHeader.append("\r\n").append(shutdownPage);
        };
        if (proxyRequest.startsWith("GET ")){
            try{
                int spacePos = proxyRequest.indexOf(" ");
                // Takes the target between the first and second space; "GET <absolute
                // URL>/map.html/ HTTP/1.0" yields an absolute URL, and the next line cuts it down
                // to "/map.html/". With no second space, substring throws and the catch block
                // returns the error page.
                reqForUs = proxyRequest.substring(spacePos + 1, proxyRequest.indexOf(" ", spacePos + 1)).trim();
                // Subtracting 1 from the prefix length keeps the trailing slash, so the root URL
                // becomes "/".
                if (reqForUs.startsWith("http://relay-config.example/")) reqForUs = reqForUs.substring("http://relay-config.example/".length() - 1);
                // changes and shutdown are taken only from our own pages, so another site's page that links here makes none
                boolean fromOurPage = proxyRequest.toLowerCase().indexOf("\r\nreferer: http://relay-config.example/") != -1;

                // A shutdown request without our Referer gets the statistics page instead of
                // shutting down.
                if (reqForUs.equals("/") || reqForUs.equals("http://relay-config.example/") || !fromOurPage && reqForUs.equals("/shutdown.html/")){
                    //statistics page
                    responseBody = buildStatsPage();
                    // The length is measured before the blank line and the body are appended to
                    // the header buffer.
                    responseHeader = buildHttpHeader(responseBody.length());
                    return responseHeader.append("\r\n").append(responseBody);
                }
                    
                //shutdown command
                if (reqForUs.equals("/shutdown.html/")){
                    responseHeader = buildHttpHeader(shutdownPage.length());
                    shutdownRequested = true;
                    return responseHeader.append("\r\n").append(shutdownPage);
                };
                    
                if (reqForUs.equals("/about.html/")){
                    responseBody = buildAboutPage();
                    responseHeader = buildHttpHeader(responseBody.length());
                    return responseHeader.append("\r\n").append(responseBody);
                };

                if (reqForUs.equals("/map.html/")){
                    responseBody = buildMapPage();
                    responseHeader = buildHttpHeader(responseBody.length());
                    return responseHeader.append("\r\n").append(responseBody);
                };

                // The page is always rebuilt and returned; only the change itself depends on the
                // Referer.
                if (reqForUs.startsWith("/map.html/?d;")){
                    if (fromOurPage) removeMapping(reqForUs);
                    responseBody = buildMapPage();
                    responseHeader = buildHttpHeader(responseBody.length());
                    return responseHeader.append("\r\n").append(responseBody);
                };

                if (reqForUs.startsWith("/map.html/?a;")){
                    if (fromOurPage) addOrUpdateMapping(reqForUs);
                    responseBody = buildMapPage();
                    responseHeader = buildHttpHeader(responseBody.length());
                    return responseHeader.append("\r\n").append(responseBody);
                };
                
                // Handled separately from the plain "/web.html/" below; the plain path cannot
                // start with "/web.html/?a;", so the order of the two checks does not matter.
                if (reqForUs.startsWith("/web.html/?a;")){
                    if (fromOurPage) updateWebSettings(reqForUs);
                    responseBody = buildWebPage();
                    responseHeader = buildHttpHeader(responseBody.length());
                    return responseHeader.append("\r\n").append(responseBody);
                };            
                
                if (reqForUs.equals("/web.html/")){
                    responseBody = buildWebPage();
                    responseHeader = buildHttpHeader(responseBody.length());
                    return responseHeader.append("\r\n").append(responseBody);
                };
                
                if (reqForUs.startsWith("/about.html/?a;")){
                    if (fromOurPage) updateAboutSettings(reqForUs);
                    responseBody = buildAboutPage();
                    responseHeader = buildHttpHeader(responseBody.length());
                    return responseHeader.append("\r\n").append(responseBody);
                };
                
            } catch (Exception ex){
                // Catches parse failures, out-of-range indexes and save errors from the handlers.
                // The header still reports status 200, and String.valueOf shows a null message as
                // "null".
                responseBody = new StringBuffer(errorPageHead.toString());
                responseBody = responseBody.append(escapeHtml(String.valueOf(ex.getMessage())));
                responseBody = responseBody.append(pageFooter);            
                responseHeader = buildHttpHeader(responseBody.length());
                return responseHeader.append("\r\n").append(responseBody);
            }
        };
        // Reached for methods other than GET and for paths matched by none of the branches above.
        return null;
    }
    /**
     * The constructor stores a reference to the caller's Vector, which the handlers change in
     * place; select index i maps to element i-1.
     */
    public Vector mappings;

    /**
     * Both references are kept as given, so counters and list changes are shared with the caller.
     */
    public WebInterface(Vector alist, TrafficStats t){
        mappings = alist;
        tunnelStats = t;
    }
    /**
     * Restores the static state the field initializers set up: offsets go back to -1 so the next
     * buildStatsPage recomputes them, and every template is rebuilt, re-reading
     * SocketListener.VERSION. It must run after staticSuperCleaningRoutine and before pages are
     * served again. The per-instance shutdownRequested flag is not touched.
     */
    public static void staticClinitSuperClone(){
		CalraRel.classLoaded("x");
		        // The offsets are derived from statsPageTemplate, which is replaced below, so they
		        // must be marked for recomputation.
		        inCompressedOffset = -1;
                outCompressedOffset = -1;
                totalCompressedOffset = -1;
                inUncompressedOffset = -1;
                outUncompressedOffset = -1;
                totalUncompressedOffset = -1;
                inRatioOffset = -1;
                outRatioOffset = -1;
                totalRatioOffset = -1;
                openTunnelsOffset = -1;
                // Must stay character-for-character equal to the field initializer, or the two
                // ways of setting up the class would give different pages and offsets.
                statsPageTemplate =
                                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"" +
                                "\"http://www.w3.org/TR/html4/loose.dtd\">" +
                                "<html><head><title>proxyclient.example Web Interface</title></head><body>" +
                                "<a href=\"http://relay-config.example/\" title=\"refresh stat\">statistics (refresh)</a>&nbsp;|&nbsp;" +
                                "<a href=\"/map.html/\" title=\"port mapping\">port mapping</a>&nbsp;|&nbsp;" +
                                "<a href=\"/web.html/\" title=\"web\">web</a>&nbsp;|&nbsp;" +
                                "<a href=\"/about.html/\" title=\"about\">about</a><br>" +
                                "<tt>" +
                                "<b>in</b><br>" +
                                "..compressed:               <br>" +
                                "uncompressed:               <br>" +
                                "compr. ratio:     <br>" +
                                "<b>out</b><br>" +
                                "..compressed:               <br>" +
                                "uncompressed:               <br>" +
                                "compr. ratio:     <br>" +
                                "<b>total</b><br>" +
                                "..compressed:               <br>" +
                                "uncompressed:               <br>" +
                                "</tt>" +
                                "compr. ratio:     <br>" +
                                "open tunnels:    <br>" +
                                "<br>" +
                                "<a href=\"/shutdown.html/\" title=\"shutdown\">shutdown</a>" +
                                "</body></html>";
                
                // The version string is read again here, so it reflects SocketListener.VERSION at
                // the time of this call.
                aboutPageTemplate = new StringBuffer(          
                                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"" +
                                "\"http://www.w3.org/TR/html4/loose.dtd\">" +
                                "<html><head>" +
                                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">" +
                                "<title>proxyclient.example Web Interface - about</title></head><body>" +
                                "<a href=\"http://relay-config.example/\" title=\"refresh stat\">statistics (refresh)</a>&nbsp;|&nbsp;" +
                                "<a href=\"/map.html/\" title=\"port mapping\">port mapping</a>&nbsp;|&nbsp;" +
                                "<a href=\"/web.html/\" title=\"Web\">web</a>&nbsp;|&nbsp;" +
                                "about<br><br>" +
                                "proxyclient.example client Version: " + SocketListener.VERSION + "&nbsp;" +
                                "<a href=\"http://www.proxyclient.example/\">" + "www.proxyclient.example" + "</a>");
                
                errorPageHead = new StringBuffer(          
                                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"" +
                                "\"http://www.w3.org/TR/html4/loose.dtd\">" +
                                "<html><head>" +
                                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">" +
                                "<title>proxyclient.example Web Interface - error</title></head><body>");

                pageFooter = new StringBuffer("</body></html>");

                // Must keep ending inside the open select element, because buildMapPage appends
                // the options right after it.
                mapPageHead = new StringBuffer(          
                                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"" +
                                "\"http://www.w3.org/TR/html4/loose.dtd\">" +
                                "<html><head>" +
                                "<title>proxyclient.example Web Interface - port mapping</title>" +
                                "<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">" +
                                "<META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\">" +
                                "</head>" +
                                "<script type=\"text/javascript\">\r\n" +
                                "<!--\r\n" +
                                "var type = \"IE\";\r\n" +
                                "BrowserSniffer();\r\n" +
                                "function BrowserSniffer() {\r\n" +
                                "if (navigator.userAgent.indexOf(\"Opera\")!=-1 && document.getElementById) type=\"OP\";\r\n" +  //check for Opera first
                                "else if (document.all) type=\"IE\";\r\n" +  //check for IE
                                "else if (document.layers) type=\"NN\";\r\n" +  //check for NS
                                "else if (!document.all && document.getElementById) type=\"MO\";}\r\n" +  //check for Mozilla
                                "function ShowLayer(id, action){\r\n" +  //show or hide Layer function for all three DOM DHTML models
                                "if (type==\"IE\") eval(\"document.all.\" + id + \".style.visibility='\" + action + \"'\");\r\n" +
                                "if (type==\"NN\") eval(\"document.\" + id + \".visibility='\" + action + \"'\");\r\n" +
                                "if (type==\"MO\" || type==\"OP\") eval(\"document.getElementById('\" + id + \"').style.visibility='\" + action + \"'\");}\r\n" +
                                "function filldata(form){\r\n" +
                                "var str = form.selectlist.options[form.selectlist.selectedIndex].value;\r\n" +
                                "var pos = str.indexOf(\";\");\r\n" +
                                "form.server.value = str.substr(0, pos);\r\n" +
                                "form.localport.value = str.substr(pos + 1, str.indexOf(\";\", pos + 1) - pos - 1);\r\n" +
                                "form.remoteport.value = str.substring(str.lastIndexOf(\";\") + 1, str.indexOf(\"|\"));\r\n" +
                                "form.usessl.checked = (str.substr(str.indexOf(\"|\") + 1, 1)==0)?0:1;\r\n" +
                                "if(navigator.userAgent.indexOf(\"Symbian\")!=-1)\r\n" +
                                "{form.usessl.disabled = (form.server.value==\"127.0.0.1\")?true:false;\r\n" +
                                "}else\r\n" +
                                "{ShowLayer('ssl1', (form.server.value==\"127.0.0.1\")?'hidden':'visible');\r\n}" +
                                "}" +
                                "//-->" +
                                "</script>\r\n" +
                                "<body onLoad=\"document.formname.selectlist.selectedIndex=0\">" +
                                "<a href=\"http://relay-config.example/\" title=\"refresh stat\">statistics (refresh)</a>&nbsp;|&nbsp;" +
                                "port mapping&nbsp;|&nbsp;" +
                                "<a href=\"/web.html/\" title=\"Web\">web</a>&nbsp;|&nbsp;" +
                                "<a href=\"/about.html/\" title=\"about\">about</a><br><br>" +
                                "<table><tr><td align=\"center\" valign=\"top\">\r\n" +
                                "<form name=formname>\r\n" +
                                "<select size=\"5\" name=\"selectlist\" " +
                                "onchange=\"filldata(this.form);\">\r\n");
                                //mapping options
                
                mapPageTail = new StringBuffer(
                               "\r\n</select><br>" +
                               "<table><tr><td>Server:</td><td><input name=server maxlength=50>" +
                               "<br></td></tr><tr><td>Local Port: </td><td><input name=localport maxlength=5>" +
                               "<br></td></tr><tr><td>Remote Port: </td><td><input name=remoteport maxlength=5>" +
                               "<br></td></tr><tr id=\"ssl1\"><td>Use SSL:</td><td><input type=checkbox name=usessl>" +
                               "<br></td></tr><tr><td><input type=button value=Delete OnClick=\"location = '/map.html/?d;' + " +
                               "selectlist.selectedIndex;\"></td><td><input type=button value=Apply OnClick=\"location = '" +
                               "/map.html/?a;' + selectlist.selectedIndex + ';' + server.value + ';' + localport.value + ';' +" +
                               " remoteport.value + '|' + ((usessl.checked==false)?0:1).toString();\"></td></tr></table>" +
                               "</form></td></tr></table></body></html>");

                webPageHead = new StringBuffer(          
                                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"" +
                                "\"http://www.w3.org/TR/html4/loose.dtd\">" +
                                "<html><head>" +
                                "<title>proxyclient.example Web Interface - port mapping</title><META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\"><META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\">" +
                                "</head><body>" +
                                "<a href=\"http://relay-config.example/\" title=\"refresh stat\">statistics (refresh)</a>&nbsp;|&nbsp;" +
                                "<a href=\"/map.html/\" title=\"port mapping\">port mapping</a>&nbsp;|&nbsp;" +
                                "web&nbsp;|&nbsp;" +
                                "<a href=\"/about.html/\" title=\"about\">about</a><br>" +
                                "<br>\r\n<form name=formname>\r\n" +
                                "<br><table>");
                
                webPageTail = new StringBuffer(  
                                "<td><input type=button value=Apply OnClick=\"location = '" +
                                "/web.html/?a;' + pictqual.value + ';' + " +
                                "selectlist.selectedIndex + ';' + selectlistmem.selectedIndex;\">" +
                                "</td></tr></table>" +
                                "</form></body></html>");
                
                // Its length becomes the Content-length of shutdown responses again.
                shutdownPage = new StringBuffer(          
                                "<html><head>" +
                                "<title>proxyclient.example</title>" +
                                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1251\">" +
                                "</head>" +
                                "<body><pre><TT>bye...</TT></pre>" +
                                "</BODY></HTML>");
                
    }
    
    /**
     * Sets the offsets to 0, not -1, and clears statsPageTemplate and shutdownPage; other
     * templates are left as they are. Because 0 is not -1, buildStatsPage then skips recomputation
     * and fails on the null template, and a shutdown response fails on the null page, so
     * staticClinitSuperClone must run before the interface is used again.
     */
    public static void staticSuperCleaningRoutine(){
    
            inCompressedOffset = 0;

        outCompressedOffset = 0;

        totalCompressedOffset = 0;

        inUncompressedOffset = 0;

        outUncompressedOffset = 0;

        totalUncompressedOffset = 0;

        inRatioOffset = 0;

        outRatioOffset = 0;

        totalRatioOffset = 0;

        openTunnelsOffset = 0;

        statsPageTemplate = null;

        shutdownPage = null;

    }

}
