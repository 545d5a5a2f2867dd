/*
 * Declares a unit of work that can be started and later undone.
 */
package org.lanvitia.manager.base.task;

public interface BaseMapserverTask {

    void start();

    void rollback();
}
