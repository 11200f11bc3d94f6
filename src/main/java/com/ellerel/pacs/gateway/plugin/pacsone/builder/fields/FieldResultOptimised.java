/*
 * Result type for the optimised builder. withModality is overridden only to return this subclass,
 * and applies the same modality recombination.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.builder.fields;

import static com.ellerel.gateway.sdk.common.model.Tags.MODALITY;

public class FieldResultOptimised extends FieldResult {

    public FieldResultOptimised(Object[] queryResults, FieldBuilder builder) {
        super(queryResults, builder);
    }

    @Override
    public FieldResultOptimised withModality() {
        fillField(MODALITY, this::recombineModality);
        return this;
    }
}
