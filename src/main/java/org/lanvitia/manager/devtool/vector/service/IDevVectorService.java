/*
 * Contract for removing temporarily published vector services and reporting how many were removed.
 */
package org.lanvitia.manager.devtool.vector.service;

public interface IDevVectorService {

  Integer clearTempService();

}
