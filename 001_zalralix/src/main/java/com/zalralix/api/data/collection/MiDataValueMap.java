package com.zalralix.api.data.collection;

/**
 * Values by field name, kept in the order they were put.
 */
public interface MiDataValueMap extends MiDataValues {
}
