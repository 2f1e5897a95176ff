/*
 * Record type name formats; parsing maps the three low flag bits, 0 to 7, onto these in declared
 * order.
 */
package app.ndef;

public enum NdefTnf {
    empty,
    wellknown,
    media,
    uri,
    external,
    unknow,
    unchanged,
    rfu
}
