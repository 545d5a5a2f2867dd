/*
 * Single-method contract for the diagnostic beans, each of which reports through logging.
 */
package org.lanvitia.manager.devtool.abnormalcheck;

public interface IAbnormalCheck {
    void check();
}
