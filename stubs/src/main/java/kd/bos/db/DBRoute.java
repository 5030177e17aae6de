/*
 * Stand-in for the platform's DBRoute: names a database route.
 */
package kd.bos.db;

public class DBRoute {
    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }
}
