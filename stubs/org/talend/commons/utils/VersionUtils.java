// Stand-in of the host studio: compares item versions such as "0.1" and "1.10" part by part.
package org.talend.commons.utils;

public class VersionUtils {

    public static int compareTo(String version1, String version2) {
        String[] parts1 = version1.split("\\."); //$NON-NLS-1$
        String[] parts2 = version2.split("\\."); //$NON-NLS-1$
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (part1 != part2) {
                return Integer.compare(part1, part2);
            }
        }
        return 0;
    }
}
