/*
 * Stand-in for the platform's ResManager: gives the text back in its one language.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
