/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getSimpleName());
    }
}
