package com.elnoren.mobile.settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system ping command and reads its output, for example:
 * <pre>
 * PING s1.cdn.example (192.0.2.7) 56(84) bytes of data.
 * 64 bytes from edge.cdn.example (192.0.2.7): icmp_seq=1 ttl=53 time=12.3 ms
 * 1 packets transmitted, 1 received, 0% packet loss, time 0ms
 * </pre>
 * Each parse method returns null when the output does not hold its value.
 */
public class PingParser {

    private static final Pattern IP_PATTERN = Pattern.compile("^PING\\s+\\S+\\s+\\(([^)]+)\\)");
    private static final Pattern REAL_HOST_PATTERN = Pattern.compile("bytes from\\s+([^\\s:(]+)");
    private static final Pattern DELAY_PATTERN = Pattern.compile("time[=<]([0-9.]+)\\s*ms");
    private static final Pattern PACKETS_PATTERN = Pattern.compile("(\\d+) packets transmitted, (\\d+) (packets )?received");

    /**
     * The output lines of the command; empty when it could not run.
     */
    public static List<String> execute(String command) {
        List<String> lines = new ArrayList<String>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return lines;
    }

    private static String find(List<String> lines, Pattern pattern) {
        for (String line : lines) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /**
     * The address the host name resolved to.
     */
    public static String parseIp(List<String> lines) {
        return find(lines, IP_PATTERN);
    }

    /**
     * The name of the machine that answered.
     */
    public static String parseRealHost(List<String> lines) {
        return find(lines, REAL_HOST_PATTERN);
    }

    /**
     * The round trip time in ms.
     */
    public static String parseDelay(List<String> lines) {
        return find(lines, DELAY_PATTERN);
    }

    /**
     * The number of packets lost (sent minus received).
     */
    public static String parseLost(List<String> lines) {
        for (String line : lines) {
            Matcher matcher = PACKETS_PATTERN.matcher(line);
            if (matcher.find()) {
                int transmitted = Integer.parseInt(matcher.group(1));
                int received = Integer.parseInt(matcher.group(2));
                return String.valueOf(transmitted - received);
            }
        }
        return null;
    }

    /**
     * The mean of the delays, for example "12.30ms".
     */
    public static String averageDelay(List<String> delays) {
        if (delays.isEmpty()) {
            return null;
        }
        double sum = 0;
        for (String delay : delays) {
            sum += Double.parseDouble(delay);
        }
        return String.format(Locale.US, "%.2fms", sum / delays.size());
    }

    /**
     * The lost packets per ping run as a percentage, for example "10%" for one lost in ten.
     */
    public static String lossRate(List<String> losts) {
        if (losts.isEmpty()) {
            return null;
        }
        int lost = 0;
        for (String value : losts) {
            lost += Integer.parseInt(value);
        }
        return (lost * 100 / losts.size()) + "%";
    }
}
