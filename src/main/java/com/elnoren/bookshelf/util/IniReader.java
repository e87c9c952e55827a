package com.elnoren.bookshelf.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an INI file such as a PDG book folder's bookinfo.dat ("[section]" lines, then "key=value"
 * lines; lines starting with ';' or '#' are comments). The file is GBK text.
 */
public class IniReader {

    private static final String CHARSET = "GBK";

    private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

    public IniReader(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), CHARSET));
        try {
            Map<String, String> section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1).trim();
                    section = sections.get(name);
                    if (section == null) {
                        section = new HashMap<String, String>();
                        sections.put(name, section);
                    }
                } else if (section != null) {
                    int eq = line.indexOf('=');
                    if (eq > 0) {
                        section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * The value of key in section, null when either is absent.
     */
    public String getValue(String section, String key) {
        Map<String, String> values = sections.get(section);
        return values == null ? null : values.get(key);
    }
}
