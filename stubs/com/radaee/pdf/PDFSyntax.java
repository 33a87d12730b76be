// Stand-in for the Radaee PDF SDK (not on Maven Central): helper of the stand-in Document that
// reads and writes PDF object syntax (numbers, strings, names, arrays, dictionaries, references).
package com.radaee.pdf;

import com.radaee.pdf.adv.Ref;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PDFSyntax {

    /** A PDF name such as /Widget. */
    public static final class Name {
        public final String name;

        public Name(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Name && ((Name) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    private static final Pattern REF = Pattern.compile("\\s+(\\d+)\\s+R(?![^\\s()<>\\[\\]{}/%])");

    private final String s;
    int pos;

    /** s holds the file as ISO-8859-1 text, so each char is one byte. */
    PDFSyntax(String s, int pos) {
        this.s = s;
        this.pos = pos;
    }

    private static boolean isDelimiter(char c) {
        return Character.isWhitespace(c) || "()<>[]{}/%".indexOf(c) >= 0;
    }

    void skipSpace() {
        while (pos < s.length()) {
            char c = s.charAt(pos);
            if (c == '%') {
                while (pos < s.length() && s.charAt(pos) != '\n' && s.charAt(pos) != '\r') pos++;
            } else if (Character.isWhitespace(c) || c == 0) {
                pos++;
            } else {
                return;
            }
        }
    }

    boolean startsWith(String token) {
        return s.startsWith(token, pos);
    }

    /** Parses the value at pos: Map, List, String, Name, Integer, Double, Boolean, Ref or null. */
    Object parse() {
        skipSpace();
        char c = s.charAt(pos);
        if (s.startsWith("<<", pos)) {
            pos += 2;
            Map<String, Object> dict = new LinkedHashMap<>();
            while (true) {
                skipSpace();
                if (s.startsWith(">>", pos)) {
                    pos += 2;
                    return dict;
                }
                Name key = (Name) parse();
                dict.put(key.name, parse());
            }
        }
        if (c == '[') {
            pos++;
            List<Object> array = new ArrayList<>();
            while (true) {
                skipSpace();
                if (s.charAt(pos) == ']') {
                    pos++;
                    return array;
                }
                array.add(parse());
            }
        }
        if (c == '(') {
            return literal();
        }
        if (c == '<') {
            int end = s.indexOf('>', pos);
            String hex = s.substring(pos + 1, end).replaceAll("\\s", "");
            pos = end + 1;
            if (hex.length() % 2 == 1) hex += "0";
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < hex.length(); i += 2) {
                b.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
            }
            return decodeText(b.toString());
        }
        int start = c == '/' ? ++pos : pos;
        while (pos < s.length() && !isDelimiter(s.charAt(pos))) pos++;
        String token = s.substring(start, pos);
        if (c == '/') {
            Matcher escape = Pattern.compile("#([0-9a-fA-F]{2})").matcher(token);
            StringBuffer name = new StringBuffer();
            while (escape.find()) {
                escape.appendReplacement(name, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escape.group(1), 16))));
            }
            escape.appendTail(name);
            return new Name(name.toString());
        }
        if (token.equals("true") || token.equals("false")) return Boolean.valueOf(token);
        if (token.equals("null")) return null;
        if (token.matches("[+-]?\\d+")) {
            Matcher ref = REF.matcher(s).region(pos, s.length());
            if (ref.lookingAt()) {
                pos = ref.end();
                return new Ref(Integer.parseInt(token), Integer.parseInt(ref.group(1)));
            }
            return Integer.valueOf(token);
        }
        return Double.valueOf(token);
    }

    private String literal() {
        StringBuilder b = new StringBuilder();
        int depth = 0;
        pos++;
        while (true) {
            char c = s.charAt(pos++);
            if (c == '\\') {
                char e = s.charAt(pos++);
                if (e >= '0' && e <= '7') {
                    int start = pos - 1;
                    int end = pos;
                    while (end < start + 3 && s.charAt(end) >= '0' && s.charAt(end) <= '7') end++;
                    b.append((char) Integer.parseInt(s.substring(start, end), 8));
                    pos = end;
                } else if (e == '\r' || e == '\n') {
                    if (e == '\r' && s.charAt(pos) == '\n') pos++;
                } else {
                    int i = "nrtbf".indexOf(e);
                    b.append(i >= 0 ? "\n\r\t\b\f".charAt(i) : e);
                }
            } else if (c == '(') {
                depth++;
                b.append(c);
            } else if (c == ')') {
                if (depth-- == 0) break;
                b.append(c);
            } else {
                b.append(c);
            }
        }
        return decodeText(b.toString());
    }

    /** Text strings are PDFDocEncoding (taken as Latin-1) or UTF-16BE after a FE FF mark. */
    private static String decodeText(String bytes) {
        if (bytes.startsWith("\u00fe\u00ff")) {
            return new String(bytes.substring(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_16BE);
        }
        return bytes;
    }

    /** Writes a value in PDF syntax, as ISO-8859-1 text. */
    static String write(Object o) {
        if (o == null) return "null";
        if (o instanceof Name) return "/" + ((Name) o).name;
        if (o instanceof Double) return BigDecimal.valueOf((Double) o).toPlainString();
        if (o instanceof String) {
            String text = (String) o;
            StringBuilder b = new StringBuilder();
            if (text.chars().allMatch(ch -> ch < 256)) {
                for (char ch : text.toCharArray()) {
                    if (ch == '\\' || ch == '(' || ch == ')') {
                        b.append('\\').append(ch);
                    } else if (ch == '\r') {
                        b.append("\\r");
                    } else if (ch == '\n') {
                        b.append("\\n");
                    } else {
                        b.append(ch);
                    }
                }
                return "(" + b + ")";
            }
            for (byte by : text.getBytes(StandardCharsets.UTF_16BE)) {
                b.append(String.format("%02X", by & 0xff));
            }
            return "<FEFF" + b + ">";
        }
        if (o instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object item : (List<?>) o) b.append(write(item)).append(' ');
            return b.append(']').toString();
        }
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("<<");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(" /").append(e.getKey()).append(' ').append(write(e.getValue()));
            }
            return b.append(" >>").toString();
        }
        return String.valueOf(o);
    }
}
