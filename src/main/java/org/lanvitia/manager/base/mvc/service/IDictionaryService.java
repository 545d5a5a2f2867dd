/*
 * Declares the one call that yields the dictionary object the web layer returns.
 */
package org.lanvitia.manager.base.mvc.service;

public interface IDictionaryService {
    /**
     * 获取字典
     */
    Object getDictionary();
}
