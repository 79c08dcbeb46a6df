/*
 * Turns server responses into SDK objects. decodeBase64Gzip runs Base64.decode and then gunzip,
 * which decompresses only when the gzip magic number is present. parse and parseAll hand
 * colon-separated entries to parseEntry, which builds an EventImpl returned as LoginInfo and wraps
 * parse failures in ProtocolException2. parseKeyValues reads a '#key=value;' string into a
 * Hashtable of URL-decoded values.
 */
package com.ralnerex.sdk.b.encoding;

import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.ProtocolException2;
import com.ralnerex.sdk.model.EventImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

/**
 * Utility class which provides static method to manipulate responses from the server.
 *
 */
public final class ResponseCodec {
    
    /** Characters that are left as they are by URL encoding. */
    private static final BitSet UNRESERVED_CHARS = new BitSet(256);

    static {
        for (int i = 'a'; i <= 'z'; i++)
            UNRESERVED_CHARS.set(i);
        for (int i = 'A'; i <= 'Z'; i++)
            UNRESERVED_CHARS.set(i);
        for (int i = '0'; i <= '9'; i++)
            UNRESERVED_CHARS.set(i);
        UNRESERVED_CHARS.set('-');
        UNRESERVED_CHARS.set('_');
        UNRESERVED_CHARS.set('.');
        UNRESERVED_CHARS.set('*');
    }
    
    // --- UTILITIES --------------------------------------------------------------------

    /**
     * Decodes Base64 encoded data and gunzips it when it is gzip'ed.
     * @param    encoded    the encoded data
     */
    public static byte[] decodeBase64Gzip(byte[] encoded) {
        return gunzip(Base64.decode(encoded));
    }
    
    /**
     * Parses multiple raw messages into a set of {@link LoginInfo}.
     *
     * @param    raw        the raw messages
     */
    public static LoginInfo[] parseAll(String raw) {
        // Blank lines yield no entry because split drops empty tokens. Every entry is parsed
        // without status.
        String entries[] = split(raw, "\n");
        LoginInfo infos[] = new LoginInfo[entries.length];
        for (int i = 0; i < entries.length; i++)
        	infos[i] = parseEntry(entries[i], false);
        return infos;
    }
    
    @Deprecated
    public static String[] split(String raw, String delim) {
    	// Consecutive, leading and trailing delimiters produce no empty parts, so "a;;b" split on
    	// ";" gives ["a", "b"].
    	StringTokenizer tokens = new StringTokenizer(raw, delim, false);
    	// Sized from countTokens before iterating, so the loop fills the array exactly.
    	String[] parts = new String[tokens.countTokens()];
    	
    	int index = 0;
        while (tokens.hasMoreTokens()) 
        	parts[index++] = tokens.nextToken();
        
        return parts;
    }
    
    /**
     * Parses a raw message into a {@link LoginInfo}.
     *
     * @param    raw        a raw message according to the related protocol specification
     */
    public static LoginInfo parse(String raw) {
        return parseEntry(raw, false);
    }
    
    // --- PRIVATE METHODS --------------------------------------------------------------------

    /**
     * Gunzips the input byte array if it starts with the gzip magic number.
     */
    private static byte[] gunzip(final byte[] input) {
        byte rval[] = input;
        if (input ==null || input.length < 4)
            return rval;
        // Gzip streams begin with bytes 0x1f, 0x8b, which read little-endian form 0x8b1f. The
        // 0xFF00 mask removes sign extension from the negative second byte. Short or non-gzip
        // input is returned unchanged.
        if (0x8b1f != (input[0]&0xFF| input[1] << 8 & 0xFF00)) 
            return rval;
        GZIPInputStream gis = null;
        ByteArrayInputStream bais = null; 
        ByteArrayOutputStream baos = null;
        try {
            byte blob[] = new byte[2*1024];
            baos = new ByteArrayOutputStream();
            bais = new ByteArrayInputStream(rval);
            gis = new GZIPInputStream(bais);
            // Copies 2 KiB chunks until read returns -1 at the end of the stream.
            while (true) {
                int len = gis.read(blob);
                if (len < 0) break;
                baos.write(blob, 0, len);
            }
            rval = baos.toByteArray();
        } catch (IOException ioe) {
            // A corrupt or truncated stream reaches the caller as an unchecked exception.
            throw new RuntimeException(ioe);
        } finally {
            try {baos.close();} catch (Exception ignore) {}
            try {gis.close();} catch (Exception ignore) {}
            try {bais.close();} catch (Exception ignore) {}
        }
        return rval;
    }
    
    /**
     * Parses an EventImpl from the raw login information entry.
     */
    private static LoginInfo parseEntry(String raw, boolean addStatus) {
        try {
            List  list = new ArrayList();
            // Colons are returned as tokens so that empty fields between them can be detected.
            final StringTokenizer  st = new StringTokenizer(raw, ":", true);
            boolean lastInsertionWasCol = true;
            while (st.hasMoreTokens()) {
                String   token = st.nextToken();
                // Any token other than a lone ':' is field text.
                if (1 != token.length() || -1 == ":".indexOf(token)) {
                    list.add(token);
                    lastInsertionWasCol = false;
                } else {
                    // A colon that directly follows another colon or starts the line adds an empty
                    // field, so "5::x" becomes ["5", "", "x"]. A trailing colon adds nothing.
                    if (lastInsertionWasCol) 
                        list.add("");
                    lastInsertionWasCol = true;
                }
            }
            String result[] = (String[]) list.toArray(new String[list.size()]);
            // Fields are type, time, account, network and parameters; only the first two are
            // required.
            if (result.length < 2)
                throw new IllegalArgumentException("type and time fields are required");
            int    type  = Integer.parseInt(result[0]);
            long   nTime = Long.parseLong  (result[1]);
            // Empty account or network fields become null rather than empty strings.
            String ident = (result.length>2 && 0<result[2].length()? 
                            URLDecoder.decode(result[2], "UTF-8") : 
                            null);
            String device= (result.length>3 && 0<result[3].length()? 
                            result[3] : 
                            null);            
            
            final EventImpl eventImpl = new EventImpl();
            eventImpl.setAccount(ident);
            eventImpl.setTime(nTime);
            eventImpl.setNetwork(device);
            eventImpl.setType(new ErrorCode(type));
            if (result.length>4 && 0<result[4].length()) {
                // Parameters are ';'-separated key=value pairs. A key with no '=' gets an empty
                // value, and a key equal to a newline is skipped.
                String parts[] = split(result[4], ";");
                for (int i=0, len = parts.length; i<len; i++) {
                    String r[] = split(parts[i], "=");
                    if (r != null && r.length > 0 && !"\n".equals(r[0])) {
                        eventImpl.setParameter(r[0], URLDecoder.decode(r.length>1? r[1] : "", "UTF-8"));
                    }
                }
            }
            // Both parse and parseAll pass false.
            if (addStatus) eventImpl.setStatus(raw, 1);
            return eventImpl;
        } catch (UnsupportedEncodingException e) {
            throw new ProtocolException2(raw, e);
        } catch (IllegalArgumentException e) {
            // A NumberFormatException from the type or time field is an IllegalArgumentException,
            // so it is also wrapped here with the raw entry.
            throw new ProtocolException2(raw, e);
        } catch (IOException e) {
            throw new ProtocolException2(raw, e);
        }
    }

    public static String urlDecode(String in) throws UnsupportedEncodingException {
        return URLDecoder.decode(in, "UTF-8");
    }
  
    public static Hashtable<String, Object> parseKeyValues(String in) {
        // format is #key1=value1;key2=value2;...

        if (in == null)
            throw new IllegalArgumentException("response cannot be null");

        if (in.charAt(0) != '#')
            throw new IllegalArgumentException("String should start with a #");

        Hashtable<String, Object> params = new Hashtable<String, Object>();

        // The leading '#' is skipped because each key starts one past pos, which first sits on '#'
        // and later on ';'.
        int pos = 0;
        int length = in.length();
        // For "#a=1;b=2;", the loop reads key a at 1..2 and value 1 at 3..4, then key b and value
        // 2. It stops when start reaches the length 9.
        while (pos < length) {
            // find end of key
            int start = pos + 1;
            while (pos < length && in.charAt(pos) != '=')
                pos++;

            // find end of value
            int valueStart = pos + 1;
            // A pair is kept only when both '=' and a closing ';' lie inside the string; otherwise
            // parsing stops. In "#a=1;b=2", only a=1 is stored.
            int end = pos;
            while (end < length && in.charAt(end) != ';')
                end++;
            
            // have enough bytes for pair?
            if (start >= length || pos >= length || 
                valueStart >= length || end >= length) {
                break;
            }
            
            // parse key-pair
            String key =  in.substring(start, pos);
            String value =  in.substring(valueStart, end);
            
            // url decode & filter '`'
            try {
                // url decode
                value = URLDecoder.decode(value, "UTF-8");

                // filter
                value = value.replace('`', '\'');

            } catch (IOException e) {
            }

            // Holds the UTF-8 decoded value with each '`' turned into an apostrophe. A later
            // duplicate key replaces the earlier one.
            params.put(key, value);
            
            // next position
            pos = end;
        }

        return params;
    }

}
