package com.zalralix.api.parsers.workspace;

/**
 * What a workspace parser builds as a connection; the semantics decides the concrete type.
 */
public interface MiConnectionBase {
}
