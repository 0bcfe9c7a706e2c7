package com.canelmas.let;

/** Stand-in for Let (not served): a permission request that can be asked again after its rationale. */
public interface RuntimePermissionRequest {
    void retry();
}
