package com.zalralix.api.parsers.workspace;

/**
 * What a workspace parser builds as a branch; the semantics decides the concrete type.
 */
public interface MiBranchBase {
}
