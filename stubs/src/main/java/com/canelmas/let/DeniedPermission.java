package com.canelmas.let;

/** Stand-in for Let (not served): a permission the user refused, and whether never to ask again. */
public final class DeniedPermission {
    private final String permission;
    private final boolean neverAskAgainChecked;

    public DeniedPermission(String permission, boolean neverAskAgainChecked) {
        this.permission = permission;
        this.neverAskAgainChecked = neverAskAgainChecked;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isNeverAskAgainChecked() {
        return neverAskAgainChecked;
    }

    @Override
    public String toString() {
        return permission + (neverAskAgainChecked ? " (never ask again)" : "");
    }
}
