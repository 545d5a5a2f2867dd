/*
 * A criteria path that stands for a raw field expression. When the query is rendered it emits the
 * stored fieldName text as is, without looking up any metamodel attribute. It cannot be
 * dereferenced further, and its attribute, model and treat-as lookups return null.
 */
package org.lanvitia.manager.base.orm.criteria;

import java.io.Serializable;

import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.Bindable;

import org.hibernate.query.criteria.internal.CriteriaBuilderImpl;
import org.hibernate.query.criteria.internal.PathImplementor;
import org.hibernate.query.criteria.internal.PathSource;
import org.hibernate.query.criteria.internal.compile.RenderingContext;
import org.hibernate.query.criteria.internal.path.AbstractPathImpl;

public class JsonAttributePathImpl<X> extends AbstractPathImpl<X> implements Serializable {

    /**
     * render writes this verbatim into the query, so it must already be a valid expression there.
     */
    private String fieldName;

    public JsonAttributePathImpl(CriteriaBuilderImpl criteriaBuilder, Class<X> javaType,
                                 PathSource pathSource, String fieldName) {
        super(criteriaBuilder, javaType, pathSource);
        this.fieldName = fieldName;
    }

    /**
     * Returning false makes a get(...) call on this path fail, since a raw field has no
     * sub-attributes to navigate.
     */
    @Override
    protected boolean canBeDereferenced() {
        return false;
    }

    @Override
    protected Attribute locateAttributeInternal(String attributeName) {
        return null;
    }


    public String render(RenderingContext renderingContext) {
        return fieldName;
    }

    public Attribute<?, ?> getAttribute() {
        return null;
    }

    public <T extends X> PathImplementor<T> treatAs(Class<T> treatAsType) {
        return null;
    }

    public Bindable<X> getModel() {
        return null;
    }

}
