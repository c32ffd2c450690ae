/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.entity.validate;

/** A saved, B submitted, C audited. */
public enum BillStatus {
    A, B, C
}
