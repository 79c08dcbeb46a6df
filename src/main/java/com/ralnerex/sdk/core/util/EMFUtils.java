/*
 * Converts web messages and actions to and from a line-based text format and parses '#'-prefixed
 * response strings. A message line is type:time:account:network:params, where params is a list of
 * name=value; entries with percent-encoded values. parseEMFMessage reads that layout through split
 * and toEMF writes it back. A raw line cached on WebMessageImpl with format 1 lets toEMF reuse the
 * original text. urlEncode feeds every writer and URLDecoder every reader, and the gzip helpers
 * wrap payloads in gzip plus Base64.
 */
package com.ralnerex.sdk.core.util;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.MalformedWebMessageException;
import com.ralnerex.sdk.WebMessage;
import com.ralnerex.sdk.WebMessageType;
import com.ralnerex.sdk.core.ActionImpl;
import com.ralnerex.sdk.core.WebMessageImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class EMFUtils {

    private static final String UTF_8 = "UTF-8";
    private static final String EMPTY_STRING = "";

    public static WebMessage[] parseMultipleLines(String multipleLines) throws MalformedWebMessageException {
        return parseMultipleLines(multipleLines, false);
    }

    /**
     * Each line must hold one complete message, because splitFast drops blank lines and any
     * malformed line aborts the whole batch with MalformedWebMessageException.
     */
    public static WebMessage[] parseMultipleLines(String multipleLines, boolean cache) throws MalformedWebMessageException {
        String[] messages = splitFast(multipleLines, "\n");
        WebMessage[] webMessages = new WebMessage[messages.length];

        for (int i = 0; i < messages.length; i++) {
            webMessages[i] = parseEMFMessage(messages[i], cache);
        }

        return webMessages;
    }

    public static WebMessage parseEMFMessage(String message) throws MalformedWebMessageException {
        return parseEMFMessage(message, false);
    }

    public static WebMessage parseEMFMessage(String message, boolean cache) throws MalformedWebMessageException {
        try {
            // split, not splitFast, keeps empty fields in place: "5:100:::a=1;" gives
            // ["5","100","","","a=1;"], so an absent account still leaves the network at index 3.
            String[] values = split(message, ":");
            int type = Integer.parseInt(values[0]);
            long time = Long.parseLong(values[1]);
            String account = null;
            String net = null;
            // An empty or missing account or network field leaves that property null rather than
            // an empty string.
            if ((values.length > 2) && (values[2].length() > 0)) {
                account = urlDecode(values[2]);
            }

            if ((values.length > 3) && (values[3].length() > 0)) {
                net = values[3];
            }

            WebMessageImpl msg = new WebMessageImpl();
            msg.setAccount(account);
            msg.setTime(time);
            msg.setNetwork(net);
            msg.setType(new WebMessageType(type));

            // optional parameters
            if ((values.length > 4) && (values[4].length() > 0)) {
                // Parameter names are not decoded, only values; separators inside values survive
                // because toEMF writes values through urlEncode, so ':' becomes %3A and ';'
                // becomes %3B.
                String[] parts = splitFast(values[4], ";");
                for (String s : parts) {
                    String[] pair = splitFast(s, "=");
                    // A message that still ends in a newline yields a final part of "\n" after the
                    // last ';', or a whole params field of "\n" when there are no parameters; that
                    // part is skipped here instead of becoming a parameter.
                    if ((pair != null) && pair.length > 0 && !"\n".equals(pair[0])) {
                        String name = pair[0];
                        // A name with no '=' is stored with an empty value.
                        msg.addParameter(name, urlDecode((pair.length > 1 ? pair[1] : EMPTY_STRING)));
                    }
                }
            }

            // Format 1 marks the cached text as this line format, which toEMF checks before
            // reusing it.
            if (cache) {
                msg.setRaw(message, 1);
            }

            return msg;
        } catch (UnsupportedEncodingException e) {
            throw new MalformedWebMessageException(message, e);
        } catch (IllegalArgumentException e) {
            throw new MalformedWebMessageException(message, e);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new MalformedWebMessageException(message, e);
        } catch (IOException e) {
            throw new MalformedWebMessageException(message, e);
        }
    }

    /**
     * Builds type:time:account:network: followed by name=value; pairs and a newline, the layout
     * parseEMFMessage reads. A null message gives an empty array.
     */
    public static byte[] toEMF(WebMessage m) throws IOException {
        byte[] bytes = null;
        if (m == null) {
            bytes = new byte[0];
        } else if (m.getRawFormat() == 1 && m.getRaw() != null) {
            // Cached raw text is sent as-is, with a newline appended only when it lacks one, so
            // the output always ends in exactly one line break.
            bytes = m.getRaw().endsWith("\n") ? m.getRaw().getBytes(UTF_8) : (m.getRaw() + "\n").getBytes(UTF_8);
        } else {
            WebMessageType type = m.getType();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(type.toString().getBytes());
            baos.write(':');
            baos.write(Long.toString(m.getTime()).getBytes());
            // Account and network are written only as a pair; if either is null both fields are
            // left empty, for example "5:100:::a=x%20y;\n".
            if (m.getNetwork() != null && m.getAccount() != null) {
                baos.write(':');
                String account = m.getAccount();
                if (account != null) {
                    baos.write(urlEncode(account, UTF_8));
                }
                baos.write(':');
                baos.write(m.getNetwork().getBytes());
            } else {
                // These two separators plus the one below keep the field count at five, so the
                // parser still finds parameters at index 4.
                baos.write(':');
                baos.write(':');
            }
            baos.write(':');

            Map<String, String> parameters = m.getParameters();
            Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
            Map.Entry<String, String> param;

            while (it.hasNext()) {
                param = it.next();
                baos.write(param.getKey().getBytes());
                baos.write('=');
                // Only values are encoded; keys and the network are written as their raw bytes.
                baos.write(urlEncode(param.getValue(), UTF_8));
                baos.write(';');
            }

            baos.write('\n');

            bytes = baos.toByteArray();

            // Caching the serialized text means a later call on the same WebMessageImpl takes the
            // raw branch above.
            if (m instanceof WebMessageImpl) {
                ((WebMessageImpl) m).setRaw(new String(bytes, "UTF-8"), 1);
            }
        }

        return bytes;
    }

    /**
     * Same name=value; layout as toEMF's parameter field, but null values become empty and no
     * newline is added.
     */
    public static String getParameterString(WebMessage msg) throws UnsupportedEncodingException {
        Map<String, String> parameters = msg.getParameters();
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
        Map.Entry<String, String> param;
        while (it.hasNext()) {
            param = it.next();
            sb.append(param.getKey());
            sb.append('=');
            sb.append(((param.getValue() != null) ? urlEncode(param.getValue()) : EMPTY_STRING));
            sb.append(';');
        }

        return sb.toString();
    }

    /**
     * Parses name=value; tokens into an Action. The first e_action key, matched ignoring case,
     * sets the action name without URL decoding, and later e_action keys become ordinary
     * parameters.
     */
    public static Action parseAction(byte[] actionBytes) throws IOException {
        int len = actionBytes.length;
        // Trailing CR and LF bytes are trimmed so the last value does not end with a line break.
        while (len > 0 && (actionBytes[len - 1] == '\n' || actionBytes[len - 1] == '\r')) {
            len--;
        }
        String[] ss = splitFast(new String(actionBytes, 0, len, UTF_8), ";");
        Hashtable<String, String> params = new Hashtable<String, String>();
        String actionName = null;
        for (String token : ss) {
            // Interior line breaks can still leave tokens of "\n" or "\r\n" between separators, as
            // in "a=1;\n;b=2"; they are skipped.
            if ("\n".equals(token) || "\r\n".equals(token)) {
                continue;
            }
            // Any other token without '=' rejects the whole action.
            if (token.indexOf('=') == -1) {
                throw new IOException("Invalid parameter " + token);
            }
            String[] keyValuePair = splitFast(token, "=");
            String name = keyValuePair[0];
            String s = (keyValuePair.length > 1 ? keyValuePair[1] : EMPTY_STRING);
            if (actionName == null && "e_action".equalsIgnoreCase(name)) {
                actionName = s;
            } else {
                params.put(name, urlDecode(s));
            }
        }

        return new ActionImpl(actionName, params);
    }


    public static String urlDecode(String s) throws IOException {
        return URLDecoder.decode(s, UTF_8);
    }

    /**
     * Encodes to UTF-8 percent form first, so the charset only affects the ASCII result of
     * urlEncode.
     */
    public static byte[] urlEncode(String s, String enc) throws UnsupportedEncodingException {
        return urlEncode(s).getBytes(enc);
    }

    public static byte[] urlEncode(String s, Charset enc) throws UnsupportedEncodingException {
        return urlEncode(s).getBytes(enc.name());
    }

    /**
     * Characters left unescaped by urlEncode: letters, digits and - _ . *.
     */
    private static final BitSet dontNeedEncoding;
    /**
     * Subtracting this turns the lowercase hex letters from Character.forDigit into uppercase, so
     * 'c' becomes 'C'.
     */
    private static final int caseDiff = ('a' - 'A');

    static { /* alpha characters */
        dontNeedEncoding = new BitSet(256);
        int i;
        for (i = 'a'; i <= 'z'; i++) {
            dontNeedEncoding.set(i);
        }
        for (i = 'A'; i <= 'Z'; i++) {
            dontNeedEncoding.set(i);
        }
        for (i = '0'; i <= '9'; i++) {
            dontNeedEncoding.set(i);
        }
        /* unreserved chars */
        dontNeedEncoding.set('-');
        dontNeedEncoding.set('_');
        dontNeedEncoding.set('.');
        dontNeedEncoding.set('*');
    }

    /**
     * Unlike form encoding, a space is not in the pass-through set and becomes %20, so "a b"
     * becomes "a%20b". The method returns the same String instance when no character needed
     * escaping.
     */
    public static String urlEncode(String s) throws UnsupportedEncodingException {
        /* '.', '-', '*', '_', 0-9, a-z, A-Z pass through; everything else is percent-encoded */

        String enc = UTF_8;
        boolean needToChange = false;
        StringBuilder out = new StringBuilder(s.length());
        CharArrayWriter charArrayWriter = new CharArrayWriter();

        if (enc == null) {
            throw new NullPointerException("charsetName");
        }

        try {
            Charset.forName(enc);
        } catch (IllegalCharsetNameException e) {
            throw new UnsupportedEncodingException(enc);
        } catch (UnsupportedCharsetException e) {
            throw new UnsupportedEncodingException(enc);
        }

        // Runs of consecutive unsafe characters are collected and encoded together, so a surrogate
        // pair reaches getBytes as one code point and produces a single four-byte UTF-8 sequence.
        for (int i = 0; i < s.length();) {
            int c = s.charAt(i);
            if (dontNeedEncoding.get(c)) {
                out.append((char) c);
                i++;
            } else {
                // convert to external encoding before hex conversion
                do {
                    charArrayWriter.write(c);
                    /*
                     * If this character represents the start of a Unicode
                     * surrogate pair, then pass in two characters. It's not
                     * clear what should be done if a bytes reserved in the
                     * surrogate pairs range occurs outside of a legal surrogate
                     * pair. For now, just treat it as if it were any other
                     * character.
                     */
                    if (c >= 0xD800 && c <= 0xDBFF) {
                        if ( (i+1) < s.length()) {
                            int d = s.charAt(i+1);
                            if (d >= 0xDC00 && d <= 0xDFFF) {
                                charArrayWriter.write(d);
                                i++;
                            }
                        }
                    }
                    i++;
                } while (i < s.length() && !dontNeedEncoding.get((c = s.charAt(i))));

                charArrayWriter.flush();
                String str = new String(charArrayWriter.toCharArray());
                // Each unsafe character expands to its UTF-8 bytes, so 'é' yields two bytes and
                // becomes "%C3%A9".
                byte[] ba = str.getBytes(enc);
                for (int j = 0; j < ba.length; j++) {
                    out.append('%');
                    // The mask keeps the high nibble positive, even though Java bytes above 0x7F
                    // are negative.
                    char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                }
                // Resetting the writer keeps the next run from re-encoding characters already
                // emitted.
                charArrayWriter.reset();
                needToChange = true;
            }
        }

        return (needToChange ? out.toString() : s);
    }

    /**
     * Writes every action parameter as key=encodedValue; and ends with a newline, the token layout
     * parseAction reads back.
     */
    public static byte[] getBytes(Action action) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

        try {
            for (Enumeration e = action.getParameterNames(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                String value = action.getParameterValue(key);

                baos.write(key.getBytes(UTF_8));
                baos.write('=');
                baos.write(urlEncode(value, UTF_8));
                baos.write(';');
            }
            baos.write('\n');
            return baos.toByteArray();
        } finally {
            try {
                baos.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Parses "#k1=v1;k2=v2" into a table. Values are URL-decoded, then backticks become single
     * quotes, so "#a=1;b=it`s" gives a=1 and b=it's.
     */
    public static Hashtable<String, Object> parseEMFResponse(String response) {
        if (response == null) {
            throw new IllegalArgumentException("response cannot be null");
        }

        if (response.charAt(0) != '#') {
            throw new IllegalArgumentException("String should start with a #");
        }

        Hashtable<String, Object> result = new Hashtable<String, Object>();
        int idx = 0;
        int resultLength = response.length();
        while (idx < resultLength) {
            // skip the ;
            int keyStart = idx + 1;
            while ((idx < resultLength) && (response.charAt(idx) != '=')) {
                idx++;
            }
            int keyEnd = idx;
            int valueStart = idx + 1;
            while ((idx < resultLength) && (response.charAt(idx) != ';')) {
                idx++;
            }
            int valueEnd = idx;

            // check for out of bounds indices
            if ((keyStart >= resultLength) || (keyEnd >= resultLength)
                    || (valueStart >= resultLength) || (valueEnd > resultLength)) {
                break;
            }

            String key = response.substring(keyStart, keyEnd);
            String value = response.substring(valueStart, valueEnd);

            try {
                // backticks are turned back into single quotes after URL decoding
                value = EMFUtils.urlDecode(value).replace('`', '\'');
            } catch (IOException ioexception) {
                // ignore this malformed UTF-8
            }

            result.put(key, value);
        }

        return result;
    }

    /**
     * Splits on the delimiters, keeping an empty value between two adjacent
     * delimiters and before a leading delimiter.
     */
    public static String[] split (String toSplit, String delimiters) {
        // The tokenizer returns the delimiters themselves, so an empty value can be detected when
        // a delimiter follows another delimiter or opens the string.
        final List<String> values = new ArrayList<String>();
        final StringTokenizer strTok = new StringTokenizer(toSplit, delimiters, true);

        // a-b-c
        // --> a,b,c

        // a--c
        // --> a,'',c

        // -ab-c
        // --> '',ab,c

        // a-c-
        // --> a,c
        boolean foundDelimiter = true;
        while (strTok.hasMoreTokens()) {
            final String token = strTok.nextToken();
            // Each delimiter is a single character, so a one-character token found in the
            // delimiter set is a separator, not a value.
            if (token.length() == 1 && delimiters.indexOf(token) != -1) {
                if (foundDelimiter) {
                    values.add(EMPTY_STRING);
                }
                foundDelimiter = true;
            } else {
                values.add(token);
                foundDelimiter = false;
            }
        }

        return values.toArray(new String[values.size()]);
    }

    /**
     * Splits on the delimiters, dropping empty values.
     */
    @Deprecated
    public static String[] splitFast(String toSplit, String delimiters) {
        // countTokens sizes the array before tokenizing, so empty values between adjacent
        // delimiters never appear.
        final StringTokenizer strTok = new StringTokenizer(toSplit, delimiters, false);
        final String[] values = new String[strTok.countTokens()];

        int idx = 0;
        while (strTok.hasMoreTokens()) {
            values[idx++] = strTok.nextToken();
        }

        return values;
    }

    // compresses and base 64 encodes bytes, does not urlencode after compression
    public static byte[] gzipAndEncode(byte[] bytes){
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzos = null;
        byte[] encoded = null;
        try{
            baos = new ByteArrayOutputStream();
            gzos = new GZIPOutputStream(baos);
            gzos.write(bytes);
            // The gzip stream must be closed before toByteArray so its trailer is written into the
            // buffer.
            gzos.close();
            encoded = Base64.encode(baos.toByteArray());
        } catch (IOException ioe){
            // Returns null when compression fails. The second close in the finally block repeats
            // one already done on success.
            encoded = null;
        } finally {
            try {
                gzos.close();
            } catch (Exception e) {}

            try {
                baos.close();
            } catch (Exception e) {}
        }
        return  encoded;
    }

    // expects base 64 encoded bytes.  decodes and unzips bytes.  does not urldecode before unzipping bytes.
    public static byte[] decodeAndUnzip(byte[] content){
        // Decoded by Base64.decode, then passed through unzip, so input that does not decode to
        // gzip data is returned decoded but not decompressed.
        return unzip(Base64.decode(content));
    }

    /**
     * Chunk size for each read from the gzip stream.
     */
    private static int MAX_BUFFER = 2048;

    public static byte[] unzip(byte[] bytes){
        // Compares the first two bytes, low byte first, with the gzip magic value. Input that is
        // null, shorter than four bytes or without this header is returned unchanged.
        if(bytes != null && bytes.length >= 4 && (35615 == (bytes[0] & 255 | 65280 & bytes[1] << 8))) {
            ByteArrayOutputStream bytesOut = null;
            byte[] unzipped = null;
            ByteArrayInputStream bytesIn = null;
            GZIPInputStream gzipIn = null;
            byte[] buffer = new byte[MAX_BUFFER];
            int numRead = -1;
            try{
                bytesOut = new ByteArrayOutputStream();
                bytesIn = new ByteArrayInputStream(bytes);
                gzipIn = new GZIPInputStream(bytesIn);
                // A negative read count marks the end of the compressed stream. Corrupt data after
                // a valid header raises an IOException, which is rethrown unchecked.
                while((numRead = gzipIn.read(buffer)) >= 0){
                    bytesOut.write(buffer, 0, numRead);
                }
                unzipped = bytesOut.toByteArray();
                bytes = unzipped;
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            } finally{
                try {
                    bytesOut.close();
                } catch (Exception e) {}

                try {
                    gzipIn.close();
                } catch (Exception e) {}

                try {
                    bytesIn.close();
                } catch (Exception e) {}
            }
        }
        return bytes;
    }

}
