/*
 * Stand-in for the licence check library, which cannot be had here. It always refuses: no key,
 * setting or date makes it pass.
 */
package com.geoway.atlas.license.authorize;

public class LicenseCheck {

    public static boolean isValid(int productId) {
        return false;
    }
}
