/*
 * Hibernate UserType that maps a Java String[] property to a SQL array column. Reads go through
 * ResultSet.getArray, and writes build a varchar array on the statement's own connection. Because
 * arrays are mutable, deepCopy, disassemble, assemble and replace each return a fresh clone. Dirty
 * checking can then compare a snapshot with the live array through Arrays.equals.
 */
package org.lanvitia.manager.base.orm.dialect.usertype;

import java.io.Serializable;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * String[] 与 varchar(255)[] 列之间的映射
 */
public class ArrayUserType implements UserType {

    @Override
    public int[] sqlTypes() {
        return new int[]{Types.ARRAY};
    }

    @Override
    public Class returnedClass() {
        return String[].class;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        // Element-wise comparison: two nulls are equal, and null against an array is not.
        return Arrays.equals((String[]) x, (String[]) y);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return Arrays.hashCode((String[]) x);
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
            throws HibernateException, SQLException {
        Array array = rs.getArray(names[0]);
        // The cast requires the driver's getArray result to be a String[]. A null column gives a
        // null property, not an empty array.
        return array == null ? null : (String[]) array.getArray();
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
            throws HibernateException, SQLException {
        if (value == null) {
            st.setNull(index, Types.ARRAY);
        } else {
            // createArrayOf is called on the statement's own connection, so the array is built for
            // the connection that runs the statement.
            st.setArray(index, st.getConnection().createArrayOf("varchar", (String[]) value));
        }
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        // A shallow clone is enough because String elements are immutable.
        return value == null ? null : ((String[]) value).clone();
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        return (Serializable) deepCopy(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return deepCopy(cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return deepCopy(original);
    }
}
