/**
 * Hibernate user types; "StringJsonObject" names the JSON text type in @Type.
 */
@TypeDef(name = "StringJsonObject", typeClass = JsonDataUserType.class)
package org.lanvitia.manager.base.orm.dialect.usertype;

import org.hibernate.annotations.TypeDef;
