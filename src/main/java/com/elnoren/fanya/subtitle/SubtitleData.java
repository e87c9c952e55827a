/*
 * Holds one subtitle document in memory: metadata strings, parse-error flags and counters, style
 * and font tables keyed by string, and cues in a map sorted by integer key. Each export method
 * builds a new writer for one output format and passes this object to it. rebuildStyleIndex
 * replaces the style table with just the styles the cues point to.
 */
package com.elnoren.fanya.subtitle;

import java.util.Hashtable;
import java.util.TreeMap;

public class SubtitleData {
    public String name = "";
    public String language = "";
    public String author = "";
    public String title = "";
    public String version = "";
    public String comment = "";
    public boolean valid = true;
    public int errorCount = 0;
    public boolean hasErrors = false;
    public Hashtable<String, SubtitleStyle> styles = new Hashtable();
    public Hashtable<String, SubtitleFont> fonts = new Hashtable();
    /**
     * A TreeMap, so values() yields cues in ascending key order, which rebuildStyleIndex relies
     * on.
     */
    public TreeMap<Integer, SubtitleCue> cues = new TreeMap();
    public String errorHeader = "List of non fatal errors produced during parsing:\n\n";

    /**
     * Protected, so instances are made only inside this package or by subclasses.
     */
    protected SubtitleData() {
    }

    public String[] toLines() {
        return new PlainTextWriter().write(this);
    }

    public String[] toSrtLines() {
        return new SrtWriter().write(this);
    }

    public byte[] toBytes() {
        return new ByteWriter().write(this);
    }

    public String[] toVttLines() {
        return new VttWriter().write(this);
    }

    public String[] toAssLines() {
        return new AssWriter().write(this);
    }

    // Collects the styles referenced by the cues, keyed by style id (first occurrence wins)
    protected void rebuildStyleIndex() {
        Hashtable<String, SubtitleStyle> styles = new Hashtable();
        for (SubtitleCue cue : this.cues.values()) {
            if (cue.style != null) {
                String n = cue.style.id;
                // Because cues are walked in key order, when two cues share a style id the one
                // with the lowest key supplies the stored style.
                if (!styles.containsKey(n)) {
                    styles.put(n, cue.style);
                }
            }
        }
        // The old table is replaced, not merged, so styles no cue refers to are dropped, and with
        // no styled cues the table ends up empty.
        this.styles = styles;
    }
}
