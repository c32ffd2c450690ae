/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
